/*
 * Shows a three-column photo grid from which the user selects photos, then starts CollageActivity
 * with the type, piece size, theme id and chosen paths passed in by its caller. pieceSize is both
 * the selection limit given to the adapter and the minimum the choose button demands. On start, a
 * separate thread walks the whole external storage tree, collecting every folder that holds a
 * .png, .jpg or .jpeg file into imageFolders. A banner ad follows the lifecycle: onResume starts
 * it unless the application's adsRemoved flag is set, onPause pauses it and onDestroy destroys it,
 * while loadAdWithRetry keeps re-posting itself every ten seconds while offline.
 */
package com.bramerel.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.ImageGridAdapter;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class ImagePicker extends AppCompatActivity {

    public TextView noImagesText;
    /**
     * Filled by the scan thread started in onCreate; each folder path appears at most once.
     */
    public ArrayList<String> imageFolders = new ArrayList<>();
    private ImageButton chooseButton;
    private Toolbar toolbar;
    private AdView adView;
    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;

    /**
     * Copied from pieceSize in onCreate; it caps selection in the adapter and is also the minimum
     * the choose button accepts.
     */
    private int maxSelection = 0;
    private int imageType = 0;
    private int pieceSize = 0;
    private int themeId = 0;
    /**
     * Created on the main thread, so the retry runnable also runs there and may touch adView.
     */
    private final Handler adHandler = new Handler();
    /**
     * Reset to adRetryMaxDelay before every offline retry, so the 3000 starting value is never
     * used; offline retries happen every 10000 ms.
     */
    private int adRetryDelay = 3000;
    private int adRetryMaxDelay = 10000;
    private AnalyticsTracker tracker;


    /**
     * Re-enters loadAdWithRetry, forming a loop that lasts while there is no network and ends once
     * a load request is sent.
     */
    private Runnable adRetryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            loadAdWithRetry();
        }
    };


    /*Collect Image Folders using recursive call*/
    private ArrayList<String> collectImageFolders(File dir)  {
        // listFiles gives null for unreadable paths, which are skipped rather than failing the
        // scan.
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (File aListFile : listFile) {
                if (aListFile.isDirectory()) {
                    // The return value is not needed because every level adds to the same
                    // imageFolders list.
                    collectImageFolders(aListFile);
                } else {
                    // The suffix match is case-sensitive, so a name ending in ".JPG" is not
                    // counted.
                    if (aListFile.getName().endsWith(".png") || aListFile.getName().endsWith(".jpg")
                            || aListFile.getName().endsWith(".jpeg")) {
                        // Add The Containing Folder In ArrayList
                        String name = aListFile.getPath();
                        // Cuts the path at its last '/', e.g. "/sdcard/DCIM/a.jpg" gives
                        // "/sdcard/DCIM".
                        String folderPath = name.substring(0, name.lastIndexOf('/'));
                        if (!imageFolders.contains(folderPath)) {
                            imageFolders.add(folderPath);
                        }
                    }
                }
            }
        }
        return imageFolders;
    }


    /**
     * Codes not listed give an empty string.
     */
    private String adErrorMessage(int code) {
        String errorMessage = "";
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
                break;
        }
        return errorMessage;
    }


    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.choose_photos));

        // Elevation is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
        }

        // The choose button lives inside the toolbar layout, so it is looked up through the
        // toolbar.
        chooseButton = toolbar.findViewById(R.id.choose_icon);
        recyclerView = findViewById(R.id.camera_images);
        noImagesText = findViewById(R.id.no_images_texts);
    }


    private void setupAdView() {

        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        // The banner starts hidden and is shown only when online; the ad listener then shows or
        // hides it again according to each load result.
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setAdListener();
    }

    private final void loadAdWithRetry() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            // Offline, no request is made; the runnable is rescheduled after removing any pending
            // copy, so only one retry is ever queued.
            adRetryDelay = adRetryMaxDelay;

            adHandler.removeCallbacks(adRetryRunnable);
            adHandler.postDelayed(adRetryRunnable, adRetryDelay);
        }
    }

    private void setAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Ads", "onAdFailedToLoad: " + adErrorMessage(errorCode));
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
     * Counts as online only when an active network exists and is both connected and available; no
     * active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.isAvailable();
    }

    public void startAds() {

        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        // Clearing any pending retry before posting with zero delay keeps a single load chain
        // running after each resume.
        adHandler.removeCallbacks(adRetryRunnable);
        adHandler.postDelayed(adRetryRunnable, 0);
    }

    public void stopAds() {

        Log.e("Ads", "Ends");
        // Removing the runnable stops the offline retry loop while the screen is not in front.
        adHandler.removeCallbacks(adRetryRunnable);
        adView.pause();
    }

    public void destroyAds() {

        Log.e("Ads", "Destroy");
        adView.destroy();
        // adView is cleared here, so nothing may use it after this call.
        adView = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        imageType = getIntent().getIntExtra("type", 0);
        pieceSize = getIntent().getIntExtra("piece_size", 0);
        themeId = getIntent().getIntExtra("theme_id", 0);
        // With no "piece_size" extra, maxSelection is 0, and any non-empty selection passes the
        // check below.
        maxSelection = pieceSize;

        tracker = new AnalyticsTracker(this);
        final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The whole external storage tree is scanned, and its folders logged, on a thread of its
        // own, so that the screen does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                collectImageFolders(dir);
                // Runs on the scan thread after the walk, so it logs the complete list.
                for (int i = 0; i < imageFolders.size(); i++) {
                    Log.e("Files Folders", imageFolders.get(i));
                }
            }
        }).start();
        setupToolbar();
        setupAdView();

        tracker.trackScreen(this, "Image Picker Screen");

        adapter = new ImageGridAdapter(this, maxSelection);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter.selectedPaths.isEmpty()) {
                    Toast.makeText(ImagePicker.this, "Please select a photo", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ImagePicker.this, CollageActivity.class);
                    intent.putExtra("type", imageType);
                    intent.putExtra("piece_size", pieceSize);
                    intent.putExtra("theme_id", themeId);
                    // For example, with a piece size of 4, three selected photos give the "select
                    // more" toast and four or more open the collage screen.
                    if (adapter.selectedPaths.size() >= maxSelection) {
                        intent.putStringArrayListExtra("photos_array", adapter.selectedPaths);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ImagePicker.this, "Please select more photos", Toast.LENGTH_SHORT).show();
                    }

                }
            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication application = (GlobalApplication) getApplication();
        // Ads were never set up for use when they are removed, so destroy, pause and start are all
        // skipped under the same flag.
        if (!application.adsRemoved) {
            destroyAds();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow behaves like the back button; returning false leaves other items to default
        // handling.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication application = (GlobalApplication) getApplication();
        if (!application.adsRemoved) {
            stopAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Made visible again on every resume.
        chooseButton.setVisibility(View.VISIBLE);
        GlobalApplication application = (GlobalApplication) getApplication();
        // With ads removed, the banner is hidden and no load is ever started.
        if (application.adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }
    }
}
