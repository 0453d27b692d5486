/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads banner): not served by any
 * registry, and no ad server is reachable, so every load answers no fill. Only the members this
 * app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A load with no listener set posts a call on null; the library needs no listener.
        adRequest.answer(adListener);
    }

    /**
     * No banner is ever shown, so there is nothing to refresh, hold or release.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
