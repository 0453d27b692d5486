/*
 * Starts MainActivity under Robolectric and checks the banner and its scheduled retries, using the
 * main looper's queue and the log lines tagged Ads. next and nextGap read and advance the
 * scheduler, and noFills counts failed loads. The three tests cover the online,
 * offline-then-reconnected and ads-removed states.
 */
package com.bramerel.collagemaker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;

import com.bramerel.collagemaker.activity.MainActivity;
import com.bramerel.collagemaker.application.GlobalApplication;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner cycle of the ads screens, run on the home screen. */
public class AdsTest extends AppTest {

    /**
     * The shadow lets the tests set the active network info that the app sees.
     */
    private final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    private final ShadowConnectivityManager network = shadowOf(manager);
    private ActivityController<MainActivity> home;
    private View banner;

    private void start() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        banner = home.get().findViewById(R.id.adView);
    }

    /** Uptime in ms at which the next main looper task is due, 0 when none is queued. */
    private static long next() {
        return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    /** Runs the looper up to the next task and returns how much later the task after it is due. */
    private static long nextGap() {
        long due = next();
        // Advancing exactly to the due time runs that task, which may queue the next; the gap is
        // then measured from the old due time.
        idleFor(due - SystemClock.uptimeMillis());
        return next() - due;
    }

    private static long noFills() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("onAdFailedToLoad: No fill")).count();
    }

    @Test
    public void onlineLoadsAndNoFillHidesBanner() {
        start();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, noFills());
        // After a no-fill nothing is queued, so no retry is pending.
        assertEquals(0, next());
    }

    @Test
    public void offlineRetriesEvery10sUntilNetworkAndPauseStops() {
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is restored later to
        // go back online.
        network.setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(10000, nextGap());
        // After the pause nothing is queued. After the resume, the load waits for the next 10 s
        // retry, which finds the network and fails with no fill.
        home.pause();
        assertEquals(0, next());
        home.resume();
        network.setActiveNetworkInfo(online);
        assertEquals(0, noFills());
        idleFor(10000);
        assertEquals(1, noFills());
        assertEquals(0, next());
    }

    @Test
    public void removedAdsKeepBannerHiddenQueueNothingAndBackLeaves() {
        ((GlobalApplication) RuntimeEnvironment.getApplication()).adsRemoved = true;
        // The flag is set on this test's application before the activity is built, so the
        // activity's setup already sees it.
        start();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, next());
        assertEquals(0, noFills());
        home.get().onBackPressed();
        assertTrue(home.get().isFinishing());
    }
}
