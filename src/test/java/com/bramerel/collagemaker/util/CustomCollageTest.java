/*
 * Robolectric tests of the custom collage flow cover choosing a background, picking photos from
 * the media store, dragging one inside its frame, and saving or sharing the result, including the
 * failure and cancel paths. The helpers chain screens by taking the intent an activity started and
 * building the next activity from it, after checking that the intent targets the expected class.
 * photo() inserts a solid-colour PNG into the media store, so a picked Uri resolves to real
 * pixels. Saving completes later than the click, so awaitWritten polls the folder until a complete
 * PNG exists and awaitToast polls for the message.
 */
package com.bramerel.collagemaker.util;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collagemaker.AppTest;
import com.bramerel.collagemaker.activity.BackgroundListActivity;
import com.bramerel.collagemaker.activity.CustomCollageMain;
import com.bramerel.collagemaker.activity.SelectBackground;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomCollageTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A wrong navigation target fails here, before any activity is built; setup() then takes
        // the new activity through creation up to resumed and visible.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Takes the next intent the activity started and removes it from Robolectric's queue, so
        // each call sees a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private CustomCollageMain collage() {
        // Every collage in these tests starts with posterbg2 passed as the background extra.
        return start(CustomCollageMain.class, new Intent(app, CustomCollageMain.class).putExtra("background", R.drawable.posterbg2));
    }

    private static void pick(Activity activity, int result, Intent data) {
        // Clicks the pick button, then answers the intent it started with the given result code
        // and data, as the picking app would.
        activity.findViewById(R.id.pick).performClick();
        shadowOf(activity).receiveResult(next(activity), result, data);
        idleFor(100);
    }

    private static Intent picked(ClipData clip) {
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    private Uri photo(int color) throws Exception {
        ContentValues values = new ContentValues();
        // The colour goes into the display name so that each inserted photo has its own name;
        // writing through openOutputStream fills the row, so decoding the Uri gives a 60x60 image
        // of that colour.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + color + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            // A CollageView among the ids must also have been given a drawable; any other view
            // only needs to be visible.
            assertTrue(!(view instanceof CollageView) || ((ImageView) view).getDrawable() != null);
        }
    }

    private static void touch(Activity activity, int action, float x, float y) {
        // The coordinates are window coordinates, because the event goes to the activity, which
        // routes it to the view under that point.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static File awaitWritten() throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s in all; a PNG ends with the IEND chunk type
        // followed by its 4-byte CRC, so IEND at length-8 means the file is completely written,
        // not just created.
        for (int i = 0; i < 200; i++) {
            File[] files = new File(Environment.getExternalStorageDirectory(), "MyFolder").listFiles();
            // listFiles gives null for a missing folder, which counts as nothing written yet.
            byte[] bytes = files == null || files.length == 0 ? new byte[0] : Files.readAllBytes(files[0].toPath());
            if (bytes.length > 8 && new String(bytes, bytes.length - 8, 4, "US-ASCII").equals("IEND")) {
                return files[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing saved");
    }

    private static void awaitToast(String text) throws Exception {
        // Each round sleeps and then calls idleFor(0), so that a toast posted to the main thread
        // can appear; after about 10 s the assertion reports the last toast seen.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idleFor(0);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundListOpensCollageOnTappedBackground() {
        SelectBackground select = start(SelectBackground.class, new Intent(app, SelectBackground.class));
        select.findViewById(R.id.addBg).performClick();
        BackgroundListActivity list = start(BackgroundListActivity.class, next(select));
        RecyclerView grid = list.findViewById(R.id.recycler_view);
        // The grid is expected to hold 16 backgrounds, and tapping the image at position 3 must
        // open the collage with posterbg4 as its background drawable.
        assertEquals(16, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.bg).performClick();
        ImageView background = start(CustomCollageMain.class, next(list)).findViewById(R.id.background);
        assertEquals(R.drawable.posterbg4, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickOneDragAndSave() throws Exception {
        CustomCollageMain activity = collage();
        pick(activity, Activity.RESULT_OK, new Intent().setData(photo(Color.BLUE)));
        assertShown(activity, R.id.imgView1, R.id.save, R.id.share);
        View image = activity.findViewById(R.id.imgView1);
        View parent = (View) image.getParent();
        // The position is read before the drag: a down 10,10 inside the image and a move to 40,50
        // must shift the image by exactly the pointer delta, 30 and 40.
        float x = image.getX(), y = image.getY();
        int[] at = new int[2];
        image.getLocationInWindow(at);
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(activity, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] + 50);
        assertEquals(x + 30, image.getX(), 0);
        assertEquals(y + 40, image.getY(), 0);
        // A move far past the bottom right must clamp the image to the parent's edge, with x at
        // parent width minus image width and y the same for height.
        touch(activity, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(parent.getWidth() - image.getWidth(), image.getX(), 0);
        assertEquals(parent.getHeight() - image.getHeight(), image.getY(), 0);
        // Far to the left clamps x at 0 while y still follows the pointer.
        touch(activity, MotionEvent.ACTION_MOVE, -5000, at[1] + 50);
        assertEquals(0, image.getX(), 0);

        activity.findViewById(R.id.save).performClick();
        // Options receives the decoded MIME type, which must be PNG.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(awaitWritten().getPath(), options);
        awaitToast("image saved successfully");
        assertTrue(activity.isFinishing());
        assertEquals("image/png", options.outMimeType);
        // The saved image has the parent's size, and at the image's centre after the drag (x 0, y
        // clamped to the bottom) it shows the picked blue.
        assertEquals(parent.getWidth(), saved.getWidth());
        assertEquals(parent.getHeight(), saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(image.getWidth() / 2, (int) image.getY() + image.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickTwoAndShare() throws Exception {
        CustomCollageMain activity = collage();
        // Two ClipData items take the multi-photo path, and both image views must then show.
        ClipData clip = ClipData.newRawUri("photos", photo(Color.RED));
        clip.addItem(new ClipData.Item(photo(Color.GREEN)));
        pick(activity, Activity.RESULT_OK, picked(clip));
        assertShown(activity, R.id.imgView1, R.id.imgView2, R.id.save, R.id.share);

        activity.findViewById(R.id.share).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent; its stream must be a media store content Uri whose
        // image is as wide as mainLayout.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://media/"));
        Bitmap shared = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
        assertEquals(activity.findViewById(R.id.mainLayout).getWidth(), shared.getWidth());
    }

    @Test
    public void saveOrShareThatCannotWriteSaysSoAndStays() throws Exception {
        CustomCollageMain activity = collage();
        pick(activity, Activity.RESULT_OK, new Intent().setData(photo(Color.BLUE)));
        // Files where the save folder and the media store's Pictures folder belong: writes fail.
        File storage = Environment.getExternalStorageDirectory();
        assertTrue(new File(storage, "MyFolder").createNewFile());
        // The rename must succeed, which proves Pictures existed as a folder; it is moved aside so
        // that a plain file can take its name.
        assertTrue(new File(storage, "Pictures").renameTo(new File(storage, "Moved")) && new File(storage, "Pictures").createNewFile());
        activity.findViewById(R.id.share).performClick();
        // A failed share reports at once, while a failed save's message is awaited, and after the
        // save the activity must still be open.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save).performClick();
        awaitToast("There was an error while saving this collage");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledAndBrokenPicksSayWhy() throws Exception {
        CustomCollageMain activity = collage();
        pick(activity, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        // A ClipData holding a single item, with no data Uri set, is expected to end in the
        // generic error toast.
        pick(activity, Activity.RESULT_OK, picked(ClipData.newRawUri("photo", photo(Color.RED))));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
