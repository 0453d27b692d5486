/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): not served by any
 * registry. Only the callbacks this app overrides; each does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
