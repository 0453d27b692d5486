/*
 * Shows the available collage layouts from LayoutProvider in a three-column grid. Tapping one
 * starts ImagePicker with extras for the layout kind, its area count and the adapter-supplied
 * type. The banner ad follows the lifecycle: onResume calls startAds, which posts retryRunnable.
 * loadAdOrRetry then requests an ad when online or reposts itself every maxDelay ms while offline,
 * and onPause cancels the pending post. Every ad step is skipped while the application's
 * adsRemoved flag is true.
 */
package com.bramerel.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.PuzzleLayoutAdapter;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;
import com.bramerel.collagemaker.layout.LayoutProvider;
import com.bramerel.collagemaker.layout.slant.SlantPuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;

public class CollageLayoutPicker extends AppCompatActivity {
    private Toolbar toolbar;
    private PuzzleLayoutAdapter layoutAdapter;
    private RecyclerView layoutRecycler;
    private AnalyticsTracker analytics;

    private AdView adView;
    private final Handler handler = new Handler();
    /**
     * loadAdOrRetry overwrites this with maxDelay before each repost, so offline checks run every
     * 10000 ms.
     */
    private int currentDelay = 3000;
    private int maxDelay = 10000;
    /**
     * Only startAds and loadAdOrRetry post this runnable, and each removes pending copies first,
     * so it is never queued twice.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {

            Log.v("Ads", "Recall");
            loadAdOrRetry();

        }
    };

    /**
     * Turns the four known AdRequest error codes into log text; unknown codes log an empty suffix.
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
     * Sets the toolbar and finds layoutRecycler. onCreate relies on both before it attaches the
     * adapter.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.choose_collage_layout));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

        layoutRecycler = findViewById(R.id.collage_layout_view);
    }

    /**
     * The listener is installed before any load request, so the first result updates the view's
     * visibility.
     */
    private void initAds() {


        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);

        setupAdListener();
    }


    // Loads an ad when online, otherwise retries after a delay
    private final void loadAdOrRetry() {

        // With a network, one request is made, and load failures are only logged and hidden, with
        // no retry. Without one, the runnable comes back after maxDelay and checks again.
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
     * Returns false when there is no active network, or when it is not both connected and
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
     * The zero-delay post defers the first load attempt to the main-thread queue instead of
     * running it inside onResume.
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();


        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 0);
    }


    /**
     * Cancelling the runnable stops offline retries while the screen is paused.
     */
    public void pauseAds() {

        Log.e("Ads", "Ends");

        handler.removeCallbacks(retryRunnable);

        adView.pause();
    }


    /**
     * Leaves adView null, so ad methods must not run on this instance afterwards.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_picker);

        this.analytics = new AnalyticsTracker(this);

        initViews();
        initAds();
        this.analytics.trackScreen(this, "Collage Layout Screen");

        // The adapter is attached before setLayouts supplies the data from LayoutProvider.
        layoutAdapter = new PuzzleLayoutAdapter();
        // Three cells per row; for example, seven layouts fill two full rows and one cell of a
        // third.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        this.layoutRecycler.setLayoutManager(layoutManager);
        this.layoutRecycler.setHasFixedSize(true);
        this.layoutRecycler.setAdapter(this.layoutAdapter);

        this.layoutAdapter.setLayouts(LayoutProvider.getLayouts());

        layoutAdapter.setListener(new PuzzleLayoutAdapter.OnLayoutClickListener() {
            @Override
            public void onLayoutClick(PuzzleLayout layout, int type) {
                // ImagePicker reads the layout choice only through these three extras; the
                // PuzzleLayout object itself is not passed on.
                Intent intent = new Intent(CollageLayoutPicker.this, ImagePicker.class);
                // "type" is 0 for SlantPuzzleLayout and 1 for every other layout.
                if (layout instanceof SlantPuzzleLayout) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                // piece_size is the number of areas in the chosen layout; for example, a four-area
                // layout sends 4. theme_id carries the adapter's int argument unchanged.
                intent.putExtra("piece_size", layout.getAreaCount());
                intent.putExtra("theme_id", type);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // destroyAds runs only when ads were not removed.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up acts as Back; false is returned whatever the item.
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


        // The adsRemoved flag is checked again on every resume, so a change made while paused
        // takes effect here.
        if (((GlobalApplication) getApplication()).adsRemoved) {
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }



    }
}
