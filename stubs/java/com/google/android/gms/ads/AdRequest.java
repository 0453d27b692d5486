/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): not served by any
 * registry, and no ad server is reachable. Only the members this app calls.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Answers the request as a server with no ads would: no fill, posted to the main thread like
     * a network reply.
     */
    void answer(final AdListener listener) {
        new Handler(Looper.getMainLooper())
                .post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public static final class Builder {

        public AdRequest build() {
            // Unlike the library's builder, this one takes no settings, so every request is alike.
            return new AdRequest();
        }
    }
}
