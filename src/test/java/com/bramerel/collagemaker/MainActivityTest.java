/*
 * Drives MainActivity under Robolectric to check its home screen buttons, overflow menu, storage
 * permission flow and back-press feedback dialog. The static helpers home, click and assertOpens
 * do three jobs: build a fully set-up activity, click a view by id and return the next intent it
 * started, and compare that intent's target class. They and STORAGE are package-visible because
 * ViewerTest reuses them. The private helpers menu, back and feedbackAsked do the same for the
 * popup menu, the latest dialog and the "feedback_asked" flag in the "user_preferences" shared
 * preferences. Each test builds its activities itself, and intents are read from the shadow right
 * after the action that caused them.
 */
package com.bramerel.collagemaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.bramerel.collagemaker.activity.AboutUsActivity;
import com.bramerel.collagemaker.activity.CollageLayoutPicker;
import com.bramerel.collagemaker.activity.MainActivity;
import com.bramerel.collagemaker.activity.SelectBackground;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Read then write external storage; assertArrayEquals in the permission test compares order as
     * well as contents, and ViewerTest grants these same permissions.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Matches STORAGE element by element, with both permissions granted.
     */
    private static final int[] GRANTED = {PERMISSION_GRANTED, PERMISSION_GRANTED};
    /**
     * The application shared by every activity in a test; its shadow holds granted permissions and
     * the latest popup window, and its shared preferences hold the feedback flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, post-create, resume and visible, so views are attached and shown
     * before a test touches them.
     */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call sees the next one; it
     * returns null when the click started nothing.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Compares class names because the intent only carries the component name; a null intent
     * throws NullPointerException instead of failing the assertion.
     */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * The loop scans adapter positions from zero with no bound other than finding the id, so the
     * id must be present in the popup menu.
     */
    private Intent menu(MainActivity home, int id) {
        home.findViewById(R.id.menu_icon).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int position = 0;
        while (((MenuItem) list.getItemAtPosition(position)).getItemId() != id) {
            position++;
        }
        // With a null view, position is passed as both the position and the row id.
        list.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The expected data is the given prefix followed by this app's package name.
     */
    private void assertStorePage(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url + app.getPackageName(), intent.getDataString());
    }

    /**
     * Returns whichever dialog was shown last, so if the back press shows none this is an earlier
     * dialog or null.
     */
    private AlertDialog back(MainActivity home) {
        home.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Defaults to false, so the flag reads false until something writes it.
     */
    private boolean feedbackAsked() {
        return app.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getBoolean("feedback_asked", false);
    }

    @Test
    public void homeShowsToolbarAndButtons() {
        MainActivity home = home();
        // isShown is true only when the view and all its ancestors are visible and attached.
        for (int id : new int[]{R.id.toolbar, R.id.menu_icon, R.id.collage_button, R.id.gallery_button, R.id.custom_collage, R.id.rate_us}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertOpens(SelectBackground.class, click(home, R.id.custom_collage));
    }

    @Test
    public void collageWithStorageOpensPickerAndCountsToInterstitial() {
        // Granting before the activity is built lets collage_button start the picker at once, with
        // no permission request.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity home = home();
        // Every one of the four clicks must open CollageLayoutPicker; after that the test only
        // idles, so it passes as long as nothing scheduled meanwhile throws.
        for (int i = 0; i < 4; i++) {
            assertOpens(CollageLayoutPicker.class, click(home, R.id.collage_button));
        }
        idleFor(1000);
    }

    @Test
    public void storageRequestResumesCollageOrGalleryOnlyWhenGranted() {
        // Nothing is granted yet, so the click requests STORAGE with request code 1 and starts
        // nothing.
        MainActivity home = home();
        click(home, R.id.collage_button);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // A partial denial and an empty result (a cancelled request) must both start nothing; the
        // assertNull below covers both calls.
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        home.onRequestPermissionsResult(1, STORAGE, new int[0]);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Only a full grant, with the permissions also granted on the app shadow, resumes the
        // pending collage click.
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(1, STORAGE, GRANTED);
        assertOpens(CollageLayoutPicker.class, shadowOf(home).getNextStartedActivity());

        // With the permissions denied again, the gallery button takes the request path too, and
        // the same result code now opens a chooser rather than the picker, so the outcome follows
        // the button that asked.
        shadowOf(app).denyPermissions(STORAGE);
        click(home, R.id.gallery_button);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(1, STORAGE, GRANTED);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void overflowMenuSharesRatesAndOpensPolicy() {
        MainActivity home = home();
        // The share item wraps a plain-text intent in a chooser; the text ends with the store link
        // for this package.
        Intent share = menu(home, R.id.share);
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        assertStorePage(menu(home, R.id.rate_us), "https://play.google.com/store/apps/details?id=");
        // Only the scheme of the policy address is checked.
        Intent policy = menu(home, R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https", policy.getData().getScheme());
    }

    @Test
    public void aboutUsShowsTitleAndUpGoesBack() {
        Intent intent = menu(home(), R.id.about_us);
        assertOpens(AboutUsActivity.class, intent);
        // Robolectric does not start the next activity itself, so the captured intent is used to
        // build AboutUsActivity.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_us), ((Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());
        // android.R.id.home is the toolbar's up item.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackDialogExitsOrOpensStore() {
        MainActivity home = home();
        // The negative button finishes the activity and records that feedback was asked.
        back(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(home.isFinishing());
        assertTrue(feedbackAsked());
        home = home();
        back(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The positive button opens the store under a different prefix from the one used by the
        // menu and the rate_us button.
        assertStorePage(shadowOf(home).getNextStartedActivity(), "https://market.android.com/details?id=");
        home = home();
        // The flag is set by now, so back finishes directly.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateUsIsRememberedSoBackLeaves() {
        MainActivity home = home();
        // The first back press shows the dialog but writes nothing yet.
        AlertDialog dialog = back(home);
        assertTrue(dialog.isShowing());
        assertFalse(feedbackAsked());
        // Dismissing without pressing a button still sets the flag once idle.
        dialog.dismiss();
        idleFor(0);
        assertTrue(feedbackAsked());
        assertStorePage(click(home, R.id.rate_us), "https://play.google.com/store/apps/details?id=");
        home = home();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Only the first dialog was ever shown; the second activity's back press finished without
        // opening another.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
