/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads full-screen ad): not
 * served by any registry, and no ad server is reachable, so every load answers no fill and no ad
 * is ever shown. Only the members this app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A load with no listener set posts a call on null; the library allows none.
        adRequest.answer(adListener);
    }

    /**
     * Every load answers no fill, so no ad is ever loaded and show() has nothing to show.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
