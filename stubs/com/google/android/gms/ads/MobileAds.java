// Stand-in for the ad service's set-up, which no registry serves: it contacts no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
