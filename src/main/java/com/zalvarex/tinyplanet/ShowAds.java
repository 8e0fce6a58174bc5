/*
 * Wraps one interstitial ad. createAds builds it and starts loading it, and show displays it only
 * if it has loaded. show does nothing if called before createAds.
 */
package com.zalvarex.tinyplanet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial ad shown after a save.
 */
public class ShowAds {
    private final Context context;
    private final Activity activity;
    /**
     * Stays null until createAds runs; show checks for this.
     */
    private InterstitialAd interstitialAd;

    public ShowAds(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void createAds() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Shows the ad only once it has loaded.
    public void show() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show(activity);
        }
    }
}
