/*
 * Each tracking call writes one info line under the Analytics tag, as "Screen: name" or "Event:
 * category / action".
 */
package com.bramerel.collagemaker.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records screen views and button taps. No analytics service is reachable, so each hit goes to
 * the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    public AnalyticsTracker(Context context) {
    }

    public void trackScreen(Activity activity, String screenName) {
        Log.i(TAG, "Screen: " + screenName);
    }

    /**
     * Category and action are joined by a spaced slash, e.g. "Event: Collage / Save".
     */
    public void trackEvent(String category, String action) {
        Log.i(TAG, "Event: " + category + " / " + action);
    }
}
