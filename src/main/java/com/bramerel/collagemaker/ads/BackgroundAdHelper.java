/*
 * Hands a screen's ad request to the shared InterstitialAdManager, so every screen shows or loads
 * the same interstitial.
 */
package com.bramerel.collagemaker.ads;

import android.content.Context;

/**
 * Interstitial access for the custom collage and filter screens; InterstitialAdManager does the
 * work.
 */
public class BackgroundAdHelper {

    private final Context context;

    public BackgroundAdHelper(Context context) {
        this.context = context;
    }

    public void showAd() {
        InterstitialAdManager.getInstance(context).showAd();
    }
}
