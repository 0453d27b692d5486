/*
 * Builds CollageActivity from two generated single-colour photos and checks its frames, stickers,
 * text boxes, corner rounding and save flow, including the interstitial count and the error
 * toasts. Frames and stickers depend on a local web service, run as a separate Java process on
 * port 8089. The process is started once before the class and stopped after it; the service-down
 * test stops it itself and restarts it in finally so later tests still reach it. Replies arrive
 * asynchronously, so assertions on them go through await, which polls a condition between idle
 * steps, while click and startCollage idle after acting.
 */
package com.bramerel.collagemaker.activity;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.colorpicker.ColorPickerSwatch;
import com.bramerel.collagemaker.AppTest;
import com.bramerel.collagemaker.ads.BackgroundAdHelper;
import com.bramerel.collagemaker.fragment.StickerNameDialog;
import com.bramerel.collagemaker.sticker.StickerView;
import com.bramerel.collagemaker.text.EditableTextView;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollageActivityTest extends AppTest {

    /**
     * Both messages must match the toasts exactly, since await compares with equals.
     */
    private static final String FRAMES_ERROR = "There was an error while fetching frames from the server";
    private static final String STICKERS_ERROR = "There was an error while fetching stickers from the server";
    /**
     * Fill colour of both photos; checks compare against it through near, as JPEG encoding shifts
     * colours slightly.
     */
    private static final int PHOTO_COLOR = 0xFF20A040;
    /**
     * Shared by all tests; startServer assigns it before any test runs.
     */
    private static Process server;

    /**
     * A fresh folder per test, holding the photos and removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<CollageActivity> controller;
    private CollageActivity activity;

    /**
     * Starts the same java binary as the test JVM on a single source file, discards its stdout and
     * passes its stderr through. It then polls the port every 100 ms, at most 200 times, about 20
     * seconds.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/WebService.java")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; i < 200 && !serverUp(); i++) {
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a timeout fails here with this message instead of
        // letting tests hit a closed port.
        assertTrue("web service stand-in not reachable", serverUp());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // waitFor blocks until the process has exited, so a following startServer does not see the
        // old one still listening.
        server.destroy();
        server.waitFor();
    }

    private static boolean serverUp() {
        try (Socket ignored = new Socket("127.0.0.1", 8089)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes two 80 by 80 solid JPEGs into the temporary folder and starts the activity with their
     * paths in "photos_array".
     */
    private void startCollage() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new java.awt.Color(PHOTO_COLOR));
            graphics.fillRect(0, 0, 80, 80);
            File photo = folder.newFile("photo" + i + ".jpg");
            ImageIO.write(image, "jpg", photo);
            paths.add(photo.getPath());
        }
        Intent intent = new Intent().putExtra("type", 1).putExtra("piece_size", 2).putExtra("theme_id", 0)
                .putStringArrayListExtra("photos_array", paths);
        // The controller is kept so the sticker test can pause and resume the activity.
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        activity = controller.get();
        idleFor(100);
    }

    /**
     * Polls for up to 20 seconds of wall time, idling 100 and sleeping 20 ms per round so
     * background threads can deliver. The final assert re-checks, so a condition that turns true
     * on the last round still passes.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idleFor(100);
    }

    /**
     * Returns null while no holder is bound at that position, for example before the adapter's
     * data has arrived.
     */
    private static View item(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /**
     * A null view counts as having no image, so this can be polled before the row exists.
     */
    private static boolean hasImage(View view) {
        return view != null && ((ImageView) view).getDrawable() != null;
    }

    /**
     * Depth-first; the view itself is tested first, then children in order, and the first match
     * wins; null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Needs a laid-out view, since a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Alpha is ignored and each channel must differ by less than 40; for example, a green of 0x40
     * (64) read back as 90 differs by 26 and still counts as near.
     */
    private static boolean near(int color, int other) {
        return Math.abs(Color.red(color) - Color.red(other)) < 40 && Math.abs(Color.green(color) - Color.green(other)) < 40
                && Math.abs(Color.blue(color) - Color.blue(other)) < 40;
    }

    /**
     * Flushes pending transactions so the dialog tagged "fragment_edit_name" can be found at once;
     * the result is null if none was added.
     */
    private StickerNameDialog openStickerCategory() {
        click(R.id.stickers_button);
        item(activity.findViewById(R.id.stickers_category_view), 0, R.id.category_tab).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (StickerNameDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    @Test
    public void framesButtonListsServiceFramesAndTapLaysFrameOverCollage() throws Exception {
        startCollage();
        click(R.id.frames_button);
        RecyclerView frames = activity.findViewById(R.id.collage_frame_view);
        // The frames tab is visible right after the click, before any frame has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frames_tab).getVisibility());
        // Exactly two frames are listed, both with thumbnails.
        await("frame thumbnails", () -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 2
                && hasImage(item(frames, 0, R.id.image_frame)) && hasImage(item(frames, 1, R.id.image_frame)));
        ImageView frameImage = activity.findViewById(R.id.image_frame);
        // Nothing lies over the collage until a frame is tapped.
        assertNull(frameImage.getDrawable());
        item(frames, 1, R.id.frame_tab).performClick();
        await("frame over collage", () -> hasImage(frameImage));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerTapAddsStickerCapturedWithoutBorder() throws Exception {
        startCollage();
        controller.pause().resume();
        StickerNameDialog dialog = openStickerCategory();
        RecyclerView stickers = (RecyclerView) dialog.getView();
        await("stickers of the category", () -> hasImage(item(stickers, 0, R.id.sticker_icon)));
        // The first category holds a single sticker.
        assertEquals(1, stickers.getAdapter().getItemCount());
        item(stickers, 0, R.id.sticker_tab).performClick();
        idleFor(100);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Tapping a sticker closes the category dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        ViewGroup collage = activity.findViewById(R.id.collage_layout);
        // Only direct children are counted, so exactly one sticker must sit in collage_layout
        // itself.
        int added = 0;
        for (int i = 0; i < collage.getChildCount(); i++) {
            added += collage.getChildAt(i) instanceof StickerView ? 1 : 0;
        }
        assertEquals(1, added);
        StickerView sticker = find(collage, StickerView.class);
        await("sticker image", () -> sticker != null && sticker.getDrawable() != null && sticker.getWidth() > 0);
        // x is mid-width, so (x, 0) lies on the sticker's top edge and (x, y) at its centre.
        int x = sticker.getWidth() / 2;
        int y = sticker.getHeight() / 2;
        int border = activity.getResources().getColor(R.color.colorPrimary);
        Bitmap shown = draw(sticker);
        // On screen, the top edge at mid-width is the colorPrimary border.
        assertEquals(border, shown.getPixel(x, 0));

        click(R.id.next_button);
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The collage reaches the filter screen as encoded image bytes under "byte_array".
        byte[] jpeg = filter.getByteArrayExtra("byte_array");
        Bitmap captured = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The captured image has no border at the edge pixel but keeps the sticker's centre, and
        // after capture the border is drawn again on screen.
        assertFalse(near(border, captured.getPixel(x, 0)));
        assertTrue(near(shown.getPixel(x, y), captured.getPixel(x, y)));
        assertEquals(border, draw(sticker).getPixel(x, 0));
    }

    @Test
    public void everyThirdSavedCollageShowsInterstitial() throws Exception {
        startCollage();
        // saveCount is static and outlives earlier tests in the same JVM, so it is reset to make
        // the three saves start from zero.
        CollageFilterActivity.saveCount = 0; // as in a new process
        int[] shown = {0};
        for (int i = 0; i < 3; i++) {
            click(R.id.next_button);
            CollageFilterActivity filter = Robolectric.buildActivity(CollageFilterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // Replaced before the save click so showAd only counts calls.
            filter.interstitialAds = new BackgroundAdHelper(filter) {
                @Override
                public void showAd() {
                    shown[0]++;
                }
            };
            // Save opens a confirmation dialog; its positive button saves and finishes the filter
            // activity.
            filter.findViewById(R.id.save_icon).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(100);
            assertTrue(filter.isFinishing());
        }
        // Three saves from zero show exactly one interstitial.
        assertEquals(1, shown[0]);
    }

    @Test
    public void textBoxEditBarSizeAndColour() throws Exception {
        startCollage();
        ViewGroup collage = activity.findViewById(R.id.collage_layout);
        // Each of five new boxes must start with its top-left corner inside the collage bounds.
        for (int i = 0; i < 5; i++) {
            click(R.id.text_button);
            View added = collage.getChildAt(collage.getChildCount() - 1);
            assertTrue(added.getLeft() < collage.getWidth() && added.getTop() < collage.getHeight());
        }
        EditableTextView box = find(collage, EditableTextView.class);
        EditText text = find(box, EditText.class);
        // Tapping the box's first child selects it and shows the text edit bar.
        box.getChildAt(0).performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_edit_bar).getVisibility());

        click(R.id.text_color_button);
        activity.getFragmentManager().executePendingTransactions();
        // The colour picker is a framework DialogFragment tagged "dialog", so it is found through
        // getFragmentManager, not the support manager used for stickers.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(picker.getDialog().isShowing());
        // The first swatch found must apply the first entry of colors_array.
        find(picker.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class).performClick();
        assertEquals(activity.getResources().getIntArray(R.array.colors_array)[0], text.getCurrentTextColor());

        click(R.id.text_size_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_size_bar).getVisibility());
        ((SeekBar) activity.findViewById(R.id.text_size_seekbar)).setProgress(40);
        // Progress 40 is expected to mean 40 sp, compared in pixels; at a scaled density of 1 that
        // is 40 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, activity.getResources().getDisplayMetrics());
        assertEquals(size, text.getTextSize(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void degreeBarRoundsPieceCorners() throws Exception {
        startCollage();
        View puzzle = activity.findViewById(R.id.collage_view);
        // (12, 12) near the top-left corner shows the photo before any rounding.
        assertTrue(near(PHOTO_COLOR, draw(puzzle).getPixel(12, 12)));
        click(R.id.collage_edit_bar_button);
        click(R.id.round_corner_image_button);
        View bar = activity.findViewById(R.id.round_corner_measure_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A down, move and up sequence drags from near the bar's left end across half its width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + bar.getWidth() / 2f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + bar.getWidth() / 2f, 10, 0));
        // After rounding, the same corner pixel has turned white.
        assertEquals(Color.WHITE, draw(puzzle).getPixel(12, 12));
    }

    @Test
    public void serviceDownShowsFramesAndStickersErrors() throws Exception {
        // finally restarts the process even if an assertion fails, so later tests still find the
        // service.
        stopServer();
        try {
            startCollage();
            await("frames error toast", () -> FRAMES_ERROR.equals(ShadowToast.getTextOfLatestToast()));
            openStickerCategory();
            await("stickers error toast", () -> STICKERS_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            startServer();
        }
    }

    @Test
    public void unknownStickerCategoryShowsError() throws Exception {
        startCollage();
        // A category that the service does not know also yields the stickers error toast.
        StickerNameDialog dialog = new StickerNameDialog();
        Bundle args = new Bundle();
        args.putString("sticker_category", "Unknown");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "fragment_edit_name");
        await("stickers error toast", () -> STICKERS_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }
}
