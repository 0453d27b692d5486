/*
 * Sets up Picasso's process-wide instance when the process starts, and exposes a public adsRemoved
 * flag that other code reads from the application object.
 */
package com.bramerel.collagemaker.application;

import android.app.Application;

import com.squareup.picasso.Picasso;

/**
 * The manifest's application class. It holds the app-wide ad-removal state.
 */
public class GlobalApplication extends Application {

    /**
     * Whether the user bought ad removal. No purchase flow exists, so it stays false.
     */
    public boolean adsRemoved;

    @Override
    public void onCreate() {
        super.onCreate();
        // Picasso.get() needs this singleton where Picasso's own content provider has not run.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }
}
