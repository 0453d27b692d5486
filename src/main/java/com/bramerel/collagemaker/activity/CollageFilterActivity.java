/*
 * Takes a collage passed in as encoded image bytes, previews it in a GPUImageView, and offers
 * filters through a horizontal FilterAdapter list. On confirmation it writes the preview's current
 * rendering as a JPEG to a "Collage Maker" folder on external storage. A banner ad follows the
 * lifecycle: onResume calls startAds, which posts retryRunnable. loadAdOrRetry then either
 * requests an ad or reposts itself while offline, and onPause removes any pending post. All ad
 * steps run only while the application's adsRemoved flag is false. Each save also advances the
 * static saveCount that decides when BackgroundAdHelper shows an interstitial.
 */
package com.bramerel.collagemaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.FilterAdapter;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.ads.BackgroundAdHelper;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CollageFilterActivity extends AppCompatActivity {
    /**
     * Filters act on this view, and saving captures what it currently renders, so the saved file
     * holds the filtered image, not the raw collageBitmap.
     */
    public GPUImageView previewImage;
    BackgroundAdHelper interstitialAds;
    /**
     * Saves since the last interstitial. Static, as each save finishes the screen and the next
     * save comes from a new instance.
     */
    static int saveCount;
    private Bitmap collageBitmap;
    private RecyclerView filterRecycler;
    private FilterAdapter filterAdapter;
    private LinearLayoutManager layoutManager;
    private ImageButton saveButton;
    /**
     * Encoded image bytes from the "byte_array" extra; onCreate decodes them once into
     * collageBitmap.
     */
    private byte[] bitmapBytes;
    private Toolbar toolbar;
    private File savedFile;
    private AnalyticsTracker analytics;

    private AdView adView;
    private final Handler handler = new Handler();
    /**
     * Starts at 3000, but loadAdOrRetry sets it to maxDelay before every retry post, so offline
     * retries run 10000 ms apart.
     */
    private int currentDelay = 3000;
    private int maxDelay = 10000;
    /**
     * The same runnable is posted by startAds and loadAdOrRetry and removed by pauseAds. Every
     * post is preceded by removeCallbacks, so at most one copy is ever queued.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {

            Log.v("Ads", "Recall");
            loadAdOrRetry();

        }
    };

    /**
     * Maps the four AdRequest error codes to log text; any other code yields the empty string.
     */
    private String getErrorMessage(int errorCode) {
        String message = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No fill";
                break;
        }

        return message;
    }

    /**
     * Must run before initAds and before the save listener is attached in onCreate, since it sets
     * saveButton, previewImage and filterRecycler. The save icon is searched inside the toolbar,
     * not the whole layout.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.apply_collage_filter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));


        saveButton = toolbar.findViewById(R.id.save_icon);

        previewImage = findViewById(R.id.collage_filter_preview);
        filterRecycler = findViewById(R.id.collage_filter_view);
    }


    /**
     * Attaches the listener here, before startAds issues the first request, so that request's
     * result is not missed.
     */
    private void initAds() {


        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);

        setupAdListener();
    }


    // Loads an ad when online, otherwise retries after a delay
    private final void loadAdOrRetry() {

        // Online: one request is made, and the listener shows or hides the view; a failed load
        // posts no retry. Offline: the runnable is reposted after maxDelay. For example, offline
        // at resume, the network is checked at 0, 10000 and 20000 ms, and so on until it returns
        // or onPause removes the post.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        } else {
            currentDelay = maxDelay;
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, currentDelay);
        }
    }

    private void setupAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + getErrorMessage(errorCode));
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");
            }
        });
    }


    /**
     * True only when there is an active network that reports both connected and available. A null
     * from getActiveNetworkInfo, meaning no active network, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

    /**
     * Runs from onResume. Posting with delay 0 makes the first load attempt run on a later pass of
     * the main-thread queue, not inside onResume. Removing first keeps repeated resumes from
     * queuing several copies.
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();


        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 0);
    }


    /**
     * Removing the runnable ends the offline retry loop while the screen is not in front; startAds
     * restarts it.
     */
    public void pauseAds() {

        Log.e("Ads", "Ends");

        handler.removeCallbacks(retryRunnable);

        adView.pause();
    }


    /**
     * adView is null afterwards, so no other ad method may be called on this instance after this
     * one.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_filter);
        this.interstitialAds = new BackgroundAdHelper(this);
        // Precondition: the starting intent must carry extras with a "byte_array" entry. Without
        // extras, or with that key missing, onCreate fails with a NullPointerException here or at
        // the decode below.
        bitmapBytes = getIntent().getExtras().getByteArray("byte_array");

        this.analytics = new AnalyticsTracker(this);

        initViews();
        initAds();
        this.analytics.trackScreen(this, "Collage Filter Screen");


        // Decodes at full size, and the preview is sized to the bitmap in pixels. For example, a
        // 1080×1080 bitmap gives a 1080×1080 px view whatever the screen density.
        collageBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

        int width = collageBitmap.getWidth();
        int height = collageBitmap.getHeight();
        previewImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        previewImage.setImage(collageBitmap);

        // The adapter gets the same decoded bitmap the preview shows.
        filterAdapter = new FilterAdapter(this, collageBitmap);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        filterRecycler.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to the adapter's contents never change the list's
        // own size, so it can skip relayout of its parent.
        filterRecycler.setHasFixedSize(true);
        filterRecycler.setAdapter(filterAdapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                analytics.trackEvent("Collage Save Button", "Button_Tapped");
                final AlertDialog.Builder builder = new AlertDialog.Builder(CollageFilterActivity.this, R.style.DialogStyle);
                builder.setMessage("Do you want to save this collage?");
                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // capture() declares InterruptedException, which the outer catch
                            // handles. Both failure paths show the same toast.
                            final Bitmap image = previewImage.capture();
                            try {
                                // The name carries the current time in milliseconds, giving
                                // collage_<millis>.jpg. mkdirs' result is ignored; if the folder
                                // can't be made, the FileOutputStream constructor throws an
                                // IOException.
                                savedFile = new File(Environment.getExternalStorageDirectory() + "/Collage Maker", "collage" + "_" + System.currentTimeMillis() + ".jpg");
                                savedFile.getParentFile().mkdirs();
                                // Opened in append mode; since the name changes every millisecond,
                                // the file is normally new.
                                FileOutputStream out = new FileOutputStream(savedFile, true);


                                // Quality 100 is JPEG's highest setting.
                                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                                Toast.makeText(CollageFilterActivity.this, "Collage Saved", Toast.LENGTH_SHORT).show();
                                // Asks the media scanner to index the new file so that gallery
                                // apps list it.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(CollageFilterActivity.this, "There was an error while saving this collage", Toast.LENGTH_SHORT).show();
                            }
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                            Toast.makeText(CollageFilterActivity.this, "There was an error while saving this collage", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after success and after either failure alike, so the screen closes
                        // and the save counter advances even when nothing was written.
                        finish();
                        // Periodically show an interstitial ad after saving
                        if (saveCount == 2) {

                            interstitialAds.showAd();
                            // The count resets to 0 and the increment below makes it 1, so ads fall
                            // on saves 3, 5, 7 and so on.
                            saveCount = 0;

                        }
                        saveCount++;
                    }
                });
                // Cancel only closes the dialog: nothing is written and saveCount is unchanged.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

    }






    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Ads are torn down only when adsRemoved is false.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow behaves like Back. Returning false for every item lets other handlers see
        // it too.
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();


        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The save icon is made visible on each resume.
        saveButton.setVisibility(View.VISIBLE);


        // adsRemoved is read on every resume, so a change made while the screen was paused applies
        // here.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }


    }


}
