/*
 * Displays a saved collage whose file path arrives in the "collage_path" extra. The image is
 * decoded at half resolution into an ImageView. The same banner-ad cycle runs as on the other
 * screens: onResume calls startAds, loadAdOrRetry requests an ad or reposts itself while offline,
 * and onPause removes the pending post. All of it is skipped while the application's adsRemoved
 * flag is true.
 */
package com.bramerel.collagemaker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;

public class CollageViewerActivity extends AppCompatActivity {
    private ImageView collageView;
    private String collagePath;
    private Toolbar toolbar;
    private AnalyticsTracker analytics;

    private AdView adView;
    private final Handler handler = new Handler();
    /**
     * Replaced by maxDelay before every offline repost, so retries come 10000 ms apart.
     */
    private int currentDelay = 3000;
    private int maxDelay = 10000;
    /**
     * Queued by startAds and loadAdOrRetry and removed by pauseAds. Each post removes pending
     * copies first, so at most one is waiting.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {

            Log.v("Ads", "Recall");
            loadAdOrRetry();

        }
    };

    /**
     * Log text for the four known AdRequest error codes; other codes map to the empty string.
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
     * Must run before the decode in onCreate, which draws into collageView.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.collage_viewer));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

        collageView = findViewById(R.id.collage_view);
    }


    /**
     * The listener is attached before startAds sends the first request.
     */
    private void initAds() {


        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);

        setupAdListener();
    }


    // Loads an ad when online, otherwise retries after a delay
    private final void loadAdOrRetry() {

        // Online: one load request is made, and its outcome only toggles visibility. Offline: the
        // check repeats after maxDelay until a network appears or onPause removes the post.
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
     * False when getActiveNetworkInfo returns null, or when the network is not both connected and
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected() && activeNetwork.isAvailable();
    }

    /**
     * Delay 0 runs the first attempt on a later pass of the main-thread queue; removing first
     * stops repeated resumes from stacking posts.
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();


        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 0);
    }


    /**
     * Without this removal, offline retries would keep running while the screen is hidden.
     */
    public void pauseAds() {

        Log.e("Ads", "Ends");

        handler.removeCallbacks(retryRunnable);

        adView.pause();
    }


    /**
     * adView is null after this, so no ad method may follow on this instance.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }







    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_viewer);

        // If the extra is missing or the file can't be decoded, decodeFile returns null and the
        // view shows no image.
        this.collagePath = getIntent().getStringExtra("collage_path");
        this.analytics = new AnalyticsTracker(this);

        initViews();
        initAds();
        this.analytics.trackScreen(this, "Saved Collage Viewer Screen");

        Options options = new Options();
        // A sample size of 2 halves each side; for example, a 2000×1500 file decodes to 1000×750,
        // a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap collage = BitmapFactory.decodeFile(this.collagePath, options);
        this.collageView.setImageBitmap(collage);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Ad teardown happens only when adsRemoved is false.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow goes back; false is returned for every item.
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


        // adsRemoved is read at every resume, so the ad state follows the flag each time the
        // screen returns.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }


    }
}
