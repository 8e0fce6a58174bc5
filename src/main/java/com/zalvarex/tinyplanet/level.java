package com.zalvarex.tinyplanet;

/**
 * Ad settings.
 */
public class level {
    // The ad app id handed to MobileAds.initialize.
    public static final String appid = "ca-app-pub-0000000000000000~0000000000";
}
