/*
 * Shows a fixed screen with a toolbar whose up arrow leaves it, and reports one screen view to the
 * analytics tracker each time onCreate runs. onCreate has to set the content view before
 * initToolbar, because the toolbar is looked up in that layout. The other lifecycle overrides only
 * call through to the superclass.
 */
package com.bramerel.collagemaker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.analytics.AnalyticsTracker;

public class AboutUsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AnalyticsTracker analytics;

    private final Handler handler = new Handler();
    private int initialDelay = 3000;
    private int maxDelay = 10000;

    /**
     * Installs the layout's toolbar as the support action bar. getSupportActionBar() returns the
     * bar only after setSupportActionBar, so the title, up arrow and elevation calls must come
     * after that call.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.about_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolbar();
        // The tracker is built from this activity, so it must exist before trackScreen is called
        // on the next line.
        this.analytics = new AnalyticsTracker(this);
        this.analytics.trackScreen(this, "About Us Screen");
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) item goes back. The method returns false for every item, whether or
        // not it handled it.
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return false;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
