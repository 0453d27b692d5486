/*
 * Robolectric tests, run with native graphics so that pixels are really drawn, check the 18
 * filters that FilterFactory builds and the collage filter screen that uses them. A generated
 * gradient bitmap is the shared input. filtered() renders it through an off-screen GPUImageView to
 * make the reference image that each thumbnail and the preview must match exactly. The screen test
 * walks the filter strip, checking names and thumbnails, and picks INKWELL. It then answers the
 * save dialog twice: declining keeps the activity open, while accepting writes one JPEG,
 * broadcasts a media scan, shows a toast and finishes.
 */
package com.bramerel.collagemaker.filter;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collagemaker.AppTest;
import com.bramerel.collagemaker.activity.CollageFilterActivity;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest extends AppTest {

    /**
     * Adapter position of the INKWELL entry; the name list asserted below puts it twelfth,
     * counting NORMAL as zero.
     */
    private static final int INKWELL = 11;
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap gradient() {
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                // Every channel varies, red by x (0..235), green by y (0..217) and blue by x
                // (255..114), so any filter that remaps colour changes some pixel; at x=47, x*5 is
                // 235, still inside 0..255.
                bitmap.setPixel(x, y, Color.rgb(x * 5, y * 7, 255 - x * 3));
            }
        }
        return bitmap;
    }

    private Bitmap filtered(Bitmap source, int index) throws Exception {
        // A fresh view per call means no filter state carries over between indexes; capture()
        // returns the rendered frame used as the reference.
        GPUImageView view = new GPUImageView(app);
        view.setImage(source);
        view.setFilter(FilterFactory.createFilter(app, index));
        return view.capture();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void normalKeepsPixelsAndEveryNameLooksDifferent() throws Exception {
        Bitmap source = gradient();
        List<Bitmap> results = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            results.add(filtered(source, i));
        }
        // Index 0 must be the identity filter, giving output pixel-identical to its input.
        assertTrue(results.get(0).sameAs(source));
        // All 153 pairs (18*17/2) are compared, so two indexes giving the same image fail with
        // both indexes in the message.
        for (int i = 0; i < 18; i++) {
            for (int j = i + 1; j < 18; j++) {
                assertFalse(i + " vs " + j, results.get(i).sameAs(results.get(j)));
            }
        }
    }

    @Test
    public void filterAndSaveCollage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Collage Maker");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        gradient().compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
        byte[] bytes = jpeg.toByteArray();
        // The activity receives JPEG bytes, so the expected collage is decoded from those same
        // lossy bytes rather than taken from the gradient, which compression would no longer
        // match.
        Bitmap collage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        CollageFilterActivity activity = Robolectric.buildActivity(CollageFilterActivity.class,
                new Intent(app, CollageFilterActivity.class).putExtra("byte_array", bytes)).setup().get();
        GPUImageView preview = activity.findViewById(R.id.collage_filter_preview);
        assertTrue(shown(preview).sameAs(collage));

        RecyclerView strip = activity.findViewById(R.id.collage_filter_view);
        List<String> names = new ArrayList<>();
        GPUImageView inkwell = null;
        for (int i = 0; i < 18; i++) {
            // Only holders near the visible area are bound, so each position is scrolled to and
            // given time before its holder is looked up; otherwise the lookup could return null.
            strip.scrollToPosition(i);
            idleFor(100);
            RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(i);
            names.add(((TextView) holder.itemView.findViewById(R.id.filter_name)).getText().toString());
            GPUImageView thumb = holder.itemView.findViewById(R.id.filter_preview);
            assertTrue(names.get(i), shown(thumb).sameAs(filtered(collage, i)));
            if (i == INKWELL) {
                inkwell = thumb;
            }
        }
        assertEquals("[NORMAL, AMARO, RISE, HUDSON, XPROII, SIERRA, LOMOFI, EARLYBIRD, SUTRO, TOASTER,"
                + " BRANNAN, INKWELL, WALDEN, HEFE, VALENCIA, NASHVILLE, 1977, LORDKELVIN]", names.toString());
        // Tapping the INKWELL thumbnail must put that filter on the large preview, which is
        // compared against a freshly rendered reference.
        inkwell.performClick();
        Bitmap grey = filtered(collage, INKWELL);
        assertTrue(shown(preview).sameAs(grey));

        answerSaveDialog(activity, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        answerSaveDialog(activity, DialogInterface.BUTTON_POSITIVE);
        File[] saved = folder.listFiles();
        // One file is expected: the negative answer must not have saved anything, and the positive
        // answer saves once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("collage_\\d+\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved JPEG is lossy, so it is compared loosely: a grey result has red and blue
        // within 6 of each other, and red within 6 of the reference at the same spot.
        int pixel = image.getPixel(40, 8), expected = grey.getPixel(40, 8);
        assertEquals(Color.red(pixel), Color.blue(pixel), 6);
        assertEquals(Color.red(expected), Color.red(pixel), 6);
        // The first broadcast must be a media scan of exactly the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Collage Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the dialog from the save icon, checks its question, presses the given button and
     * requires the dialog to be closed whichever button was pressed.
     */
    private static void answerSaveDialog(CollageFilterActivity activity, int button) {
        activity.findViewById(R.id.save_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to save this collage?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());
    }
}
