/*
 * Home screen of the collage app. It wires four buttons and an overflow menu to the layout picker,
 * the image gallery, the background picker and the store page, and runs a banner ad beside them.
 * Actions that touch storage first need both read and write external storage permission. When
 * either is missing, pendingGalleryPick records which action to resume once
 * onRequestPermissionsResult reports a grant. Banner loading follows the lifecycle: onResume
 * starts it, onPause stops retries, onDestroy tears it down, and all three skip the banner work
 * when the application's adsRemoved flag is set.
 */
package com.bramerel.collagemaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.ads.InterstitialAdManager;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.bramerel.collagemaker.preferences.UserPreferences;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, assigned in onCreate; while
     * assigned, it keeps that activity reachable from any code using the class.
     */
    public static Activity mainActivity;
    private ImageButton menuIconButton, collageButton, galleryButton, customCollageButton, rateUsButton;
    private PopupMenu optionsMenu;
    private Toolbar toolbar;
    private File collageFolder;
    /**
     * Name of the folder that createCollageFolder makes directly under the external storage root.
     */
    private String folderName = "Collage Maker";
    /**
     * Request code for the gallery pick; onActivityResult acts only on results carrying this
     * value.
     */
    private int pickRequestCode = 10;
    private UserPreferences userPreferences;//Keeps track of the user's rating
    private AnalyticsTracker analyticsTracker;//To track user's interactions(button clicks)
    /**
     * Shared by the collage button and successful gallery picks; an interstitial shows when it
     * reads 3 before the increment. From 0, the first interstitial comes on the fourth action; it
     * then resets to 0 and increments to 1, so later ones come every third action.
     */
    private int adCounter;//To control how farequently the interstital ad will be shown
    private AdView adView;
    /**
     * Set by the gallery button and cleared by the collage button. After a permission grant, true
     * resumes the gallery pick and false opens the layout picker.
     */
    private boolean pendingGalleryPick = false;
    /**
     * Handler bound to the thread that creates the activity, used to schedule adRunnable for
     * banner load retries.
     */
    private final Handler handler = new Handler();
    /**
     * Delay used by requestAd when offline; it is set to maxAdDelay there, so offline retries run
     * every 10000 ms.
     */
    private int adDelay = 3000;
    private int maxAdDelay = 10000;

    /**
     * Calls requestAd, which either loads the banner or posts this runnable again; startAds first
     * posts it with no delay.
     */
    private Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            requestAd();
        }
    };

    /**
     * Maps a Mobile Ads load error code to a short label for the log; any code not listed gives an
     * empty string.
     */
    private String adErrorMessage(int errorCode) {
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
     * Makes the toolbar the action bar with its title hidden and looks up the buttons; it must run
     * after setContentView and before onCreate attaches the listeners.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        menuIconButton = toolbar.findViewById(R.id.menu_icon);
        collageButton = findViewById(R.id.collage_button);
        customCollageButton = findViewById(R.id.custom_collage);
        galleryButton = findViewById(R.id.gallery_button);
        rateUsButton = findViewById(R.id.rate_us);
    }

    /**
     * Creates the folder and any missing parents when absent; callers go on whether or not the
     * folder exists afterward.
     */
    private void createCollageFolder() {
        collageFolder = new File(Environment.getExternalStorageDirectory(), folderName);
        if(!collageFolder.exists()){
            collageFolder.mkdirs();
        }
    }

    /**
     * Rating prompt shown from onBackPressed. Every way of closing it marks feedback as asked and
     * turns further asking off. Only the positive button also marks the app as rated, which is the
     * one flag onBackPressed checks.
     */
    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
        builder.setTitle(getString(R.string.feedback));
        builder.setMessage(getString(R.string.feedback_text));
        builder.setPositiveButton(getString(R.string.give_feedback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own store page by package name; once the app is marked rated,
                // the next back press exits directly.
                Uri marketUri = Uri.parse("https://market.android.com/details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
                userPreferences.setRated(true);
            }
        });
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finishAffinity needs API 16, so on older versions only this activity is closed.
                if (Build.VERSION.SDK_INT>=16){
                    userPreferences.setFeedbackAsked(true);
                    userPreferences.setAskForFeedback(false);
                    finishAffinity();
                }
                else{
                    userPreferences.setFeedbackAsked(true);
                    userPreferences.setAskForFeedback(false);
                    finish();
                }
            }
        });
        // Runs on any dismissal, including after the buttons, so both flags are set however the
        // dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                userPreferences.setFeedbackAsked(true);
                userPreferences.setAskForFeedback(false);
            }
        });
        // Returns true for every key, so the dialog's own key handling never runs; back finishes
        // the activity rather than only closing the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {//Back key pressed
                        finish();
                        userPreferences.setFeedbackAsked(true);
                        userPreferences.setAskForFeedback(false);
                    }
                return true; // Consumed
            }
        });
        AlertDialog feedbackDialog = builder.create();
        feedbackDialog.show();
    }

    /**
     * Visibility first follows connectivity alone; after that, the listener shows the view when a
     * load succeeds and hides it when a load fails.
     */
    private void setupAdView() {
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        setupAdListener();
    }

    /**
     * Online, it issues one banner load and schedules nothing more. Offline, it reposts adRunnable
     * after maxAdDelay, first removing any queued copy so at most one retry is pending.
     */
    private final void requestAd() {
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adDelay = maxAdDelay;
            handler.removeCallbacks(adRunnable);
            handler.postDelayed(adRunnable, adDelay);
        }
    }

    /**
     * Keeps the banner visible only while an ad is loaded; the other callbacks only log.
     */
    private void setupAdListener() {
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
     * Shows an interstitial through the shared manager unless the application's adsRemoved flag is
     * set.
     */
    private void showInterstitial() {
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            InterstitialAdManager.getInstance(this).showAd();
        }
    }

    /* Method to get real path of the collage from uri*/
    public String getRealPathFromUri(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        // The file path comes from the media store's DATA column of the first row, not from the
        // uri string. A provider without that column, a null cursor or no row gives null.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        // The cursor comes from managedQuery, so the activity manages its lifecycle and it is not
        // closed here.
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return column_index < 0 ? null : cursor.getString(column_index);
    }

    /**
     * True only when an active network exists and reports both connected and available; with no
     * active network, isAvailable stays false and the short-circuit keeps networkInfo from being
     * dereferenced.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable && networkInfo.isAvailable();
    }

    /**
     * Called from onResume: it resumes the banner and queues an immediate requestAd, removing any
     * pending copy so repeated resumes don't stack loads.
     */
    public void startAds() {
        Log.i("Ads", "Starts");
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        adView.resume();
        handler.removeCallbacks(adRunnable);
        handler.postDelayed(adRunnable, 0);
    }

    /**
     * Called from onPause: it drops any pending retry so no load is attempted while paused.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRunnable);
        adView.pause();
    }

    /**
     * Releases the banner and clears the field; onDestroy is its only caller, so adView is not
     * touched after this.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == pickRequestCode){
            if(resultCode == RESULT_OK) {
                String path = getRealPathFromUri(data.getData());
                Intent intent = new Intent(this, CollageViewerActivity.class);
                intent.putExtra("collage_path", path);
                startActivity(intent);
                // Same throttle as the collage button; because adCounter is shared, picks and
                // layout-picker launches count toward one interstitial.
                if (adCounter==3){
                    showInterstitial();
                    adCounter = 0;//Reset the counter
                }
                adCounter++;//Increase the adCounter
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            if (!userPreferences.isRated()) {//If the user has given rating he will not see the dialogue box again
                showFeedbackDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
       mainActivity = this;

        userPreferences = new UserPreferences(this);
        analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.trackScreen(this, "Home Screen");//Name of the screen from where the user's interaction is tracked
        initViews();
        setupAdView();
        // An interstitial may show on every creation of this screen, apart from the adCounter
        // throttle.
        showInterstitial();
        // This call may run before storage permission is held; the button handlers call it again
        // once both permissions are confirmed.
        createCollageFolder();
        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsTracker.trackEvent("Collage Button", "Button_Tapped");
                // Taka user to the available collage layouts.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    createCollageFolder();
                    Intent layoutIntent = new Intent(MainActivity.this, CollageLayoutPicker.class);
                    startActivity(layoutIntent);//Starting the Collage Layout Picker.
                    if (adCounter == 3) {
                        showInterstitial();
                        adCounter = 0;
                    }
                    adCounter++;
                } else {
                    // Clearing the flag makes a later grant open the layout picker rather than the
                    // gallery; below API 23 no runtime request is made here.
                    pendingGalleryPick = false;
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });


        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.trackEvent("Gallery Button", "Button_Tapped");
                // Set before the permission check so that, if a request is needed,
                // onRequestPermissionsResult resumes the gallery pick.
                pendingGalleryPick = true;// Track user intent

                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
                createCollageFolder();
                Intent intent = new Intent();
                // Asks for an image from the external media store through a chooser; the result
                // comes back to onActivityResult under pickRequestCode.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, "Select Collage"), pickRequestCode);

            }
        });


        customCollageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the background picker directly, with no permission check and no analytics
                // event.
                startActivity(new Intent(MainActivity.this, SelectBackground.class));
            }
        });

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsTracker.trackEvent("Rate Us Button", "Button_Tapped");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(i);
                // Marks the user as rated as soon as the store page opens, whether or not a rating
                // is left, so onBackPressed stops showing the prompt.
                userPreferences.setRated(true);
            }
        });

        // Popup anchored to the toolbar's menu icon; its items are handled by
        // OverflowMenuListener.
        optionsMenu = new PopupMenu(this, menuIconButton);
        optionsMenu.getMenuInflater().inflate(R.menu.main_menu, optionsMenu.getMenu());
        optionsMenu.setOnMenuItemClickListener(new OverflowMenuListener());
        menuIconButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                optionsMenu.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the banner only when ads are on; with ads removed, onResume only hid it and
        // never started it.
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            destroyAds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!((GlobalApplication) getApplication()).adsRemoved) {
            pauseAds();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                int permissionCheck[] = {2, 2};
                boolean checkAllPermissions = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        checkAllPermissions = false;
                        permissionCheck[0] = grantResults[0];
                        permissionCheck[1] = grantResults[1];
                        break;
                    }
                }
                // If user granted read and write permissions.
                if (checkAllPermissions) {

                    // Clearing the flag keeps a later grant from reopening the gallery unless the
                    // gallery button sets it again.
                    if (pendingGalleryPick) {
                        pendingGalleryPick = false;
                        createCollageFolder();
                        Intent intent = new Intent();
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        startActivityForResult(Intent.createChooser(intent, "Select Collage"), pickRequestCode);
                    }else {
                    // Unlike the collage button, this launch of the layout picker does not touch
                    // adCounter.
                    createCollageFolder();
                    Intent layoutIntent = new Intent(this, CollageLayoutPicker.class);
                    startActivity(layoutIntent);

                }}
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuIconButton.setVisibility(View.VISIBLE);
        // With ads removed the banner stays hidden and no load is scheduled.
        if (((GlobalApplication) getApplication()).adsRemoved) {//Hide the ad view
            adView.setVisibility(View.GONE);
        } else {
            startAds();
        }
    }

    /**
     * Handles the overflow items and returns true for every item, including ids not listed, so
     * each click counts as handled.
     */
    private class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.share:
                    analyticsTracker.trackEvent("Share Button", "Button_Tapped");
                    // The share text carries the app's store link built from the package name and
                    // is offered through a chooser.
                    String link = "Create your own picture collages now in \"Photo Collage Maker\" for free. Link:" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                    break;
                case R.id.rate_us:
                    analyticsTracker.trackEvent("Rate Us Button", "Button_Tapped");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(i);
                    userPreferences.setRated(true);// User gave us rating
                    break;
                case R.id.about_us:
                    analyticsTracker.trackEvent("About Us Button", "Button_Tapped");
                    Intent about = new Intent(MainActivity.this, AboutUsActivity.class);
                    startActivity(about);
                    break;
                case R.id.privacy_policy:
                    // Opens the privacy policy page in whatever app handles web links.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://privacy-policy.example/"));
                    startActivity(intent);
                    break;
            }
            return true;
        }
    }
}
