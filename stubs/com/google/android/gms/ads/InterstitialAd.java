// Stand-in for the ad service's interstitial, which no registry serves: it never loads an ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }
}
