/*
 * A synchronized, lazily built singleton wraps a single InterstitialAd, built on the application
 * context. Both showAd and the onAdClosed listener go through loadNextAd, so a fresh ad is
 * requested after every close and after every request that found nothing loaded.
 */
package com.bramerel.collagemaker.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one interstitial ad. Each request shows the loaded ad or, lacking one, loads one for a
 * later request; closing a shown ad loads the next.
 */
public class InterstitialAdManager {

    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static InterstitialAdManager instance;
    private final InterstitialAd interstitialAd;

    private InterstitialAdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadNextAd();
            }
        });
    }

    public static synchronized InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton holds no
            // activity after its screen ends; later calls ignore their context argument.
            instance = new InterstitialAdManager(context.getApplicationContext());
        }
        return instance;
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Nothing is shown on this call; a loaded ad can only serve a later request.
            loadNextAd();
        }
    }

    private void loadNextAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
