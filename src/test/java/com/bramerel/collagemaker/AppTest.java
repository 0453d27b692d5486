/*
 * Gives every test the Robolectric runner, clears Picasso's singleton by reflection after each
 * test, and offers idleFor to advance the paused main looper by simulated time.
 */
package com.bramerel.collagemaker;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests. Robolectric makes a new GlobalApplication for each test,
 * whose onCreate sets Picasso's singleton, but the singleton is static: it is cleared after each
 * test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // setSingletonInstance refuses a second instance, so without this reset the next test's
        // onCreate would throw.
        singleton.set(null, null);
    }

    /** Lets the main looper run for the given time: handlers, Picasso and Volley deliver there. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
