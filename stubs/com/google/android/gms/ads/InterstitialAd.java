/*
 * Stand-in for the mobile ads SDK's interstitial (the ad service is not rebuilt): loaded after
 * loadAd, and show() only counts that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;
    private int timesShown;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        timesShown++;
    }

    public int getTimesShown() {
        return timesShown;
    }
}
