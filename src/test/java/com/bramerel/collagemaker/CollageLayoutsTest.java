/*
 * Drives the layout picker, image picker and collage screens under Robolectric, and checks results
 * by drawing views into bitmaps and reading pixels. Photos are made in code as solid colours with
 * a black top-left quarter. They are either inserted into MediaStore with a date taken or written
 * to the cache dir. Helpers start the screens with intents holding type, piece_size and theme_id,
 * tap grid items, and compare colours channel by channel within 16. The last test draws every
 * layout from LayoutProvider one area at a time.
 */
package com.bramerel.collagemaker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collagemaker.activity.CollageActivity;
import com.bramerel.collagemaker.activity.CollageFilterActivity;
import com.bramerel.collagemaker.activity.CollageLayoutPicker;
import com.bramerel.collagemaker.activity.ImagePicker;
import com.bramerel.collagemaker.layout.LayoutProvider;
import com.bramerel.collagemaker.layout.grid.GridPuzzleLayout;
import com.bramerel.collagemaker.layout.slant.SlantPuzzleLayout;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collage layout jobs: choose a layout, pick its photos, edit the collage. */
public class CollageLayoutsTest extends AppTest {
    /**
     * The test application, used for the content resolver, the cache dir and new views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutPickerShowsPreviewsAndOpensImagePicker() {
        Activity picker = Robolectric.buildActivity(CollageLayoutPicker.class).setup().get();
        // Lets the grid lay out and bind its items before they are looked up.
        idleFor(100);
        RecyclerView grid = picker.findViewById(R.id.collage_layout_view);
        assertEquals(LayoutProvider.getLayouts().size(), grid.getAdapter().getItemCount());
        // {position, type, piece_size, theme_id}: the 2-photo grid of type 3, the last 4-photo slant
        int[] previous = {};
        // Position 4 follows the one 1-photo grid, so it is the 2-photo grid of type 3, with flag
        // 1 for grid. Position 25 is the last of 26: the 4-photo slant of type 2, with flag 0.
        for (int[] expected : new int[][] {{4, 1, 2, 3}, {25, 0, 4, 2}}) {
            // Scrolling binds the far position, so its view holder exists.
            grid.scrollToPosition(expected[0]);
            idleFor(100);
            View item = grid.findViewHolderForAdapterPosition(expected[0]).itemView;
            int[] preview = pixels(draw(item.findViewById(R.id.puzzle)));
            // The preview must draw something non-transparent and must differ from the one before
            // it.
            assertTrue(Arrays.stream(preview).anyMatch(pixel -> pixel != 0));
            assertFalse(Arrays.equals(previous, preview));
            previous = preview;
            item.performClick();
            // Robolectric records started activities instead of launching them, so the intent can
            // be read back.
            Intent intent = shadowOf(picker).getNextStartedActivity();
            assertEquals(ImagePicker.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[1], intent.getIntExtra("type", -1));
            assertEquals(expected[2], intent.getIntExtra("piece_size", -1));
            assertEquals(expected[3], intent.getIntExtra("theme_id", -1));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePickerSelectsNewestPhotosUpToPieceSize() throws Exception {
        // Photos go in out of date order, red oldest and blue newest, so the grid order shows a
        // sort by date taken, newest first.
        addPhoto(Color.RED, 1000);
        addPhoto(Color.BLUE, 3000);
        addPhoto(Color.GREEN, 2000);
        Activity picker = startImagePicker();
        RecyclerView grid = picker.findViewById(R.id.camera_images);
        assertEquals(View.GONE, picker.findViewById(R.id.no_images_texts).getVisibility());
        int[] newestFirst = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = item(grid, i).findViewById(R.id.image_view);
            // Thumbnails load off the main thread: real sleeps let the loader work, and idleFor
            // delivers the result, for up to 250 tries, about 5 s of sleep.
            for (int wait = 0; wait < 250 && thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(20);
                idleFor(100);
            }
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // Sampled three quarters across and down, away from each photo's black top-left
            // quarter.
            assertColour(newestFirst[i], bitmap.getPixel(bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4));
        }
        View choose = picker.findViewById(R.id.choose_icon);
        choose.performClick();
        // Choosing with nothing selected only shows a toast.
        assertEquals("Please select a photo", ShadowToast.getTextOfLatestToast());
        tap(grid, 0);
        tap(grid, 1);
        // The picker allows piece_size 2 selections, so the third tap is refused and that item
        // stays unmarked.
        tap(grid, 2);
        assertEquals("You cannot select more photos for this type of layout", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, item(grid, 2).findViewById(R.id.selected_image_view).getVisibility());
        // Tapping a selected photo deselects it, leaving only the first selected.
        tap(grid, 1);
        assertEquals(View.GONE, item(grid, 1).findViewById(R.id.selected_image_view).getVisibility());
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.selected_image_view).getVisibility());
        choose.performClick();
        // One of two is not enough. Once the third item is selected, blue and red are chosen and
        // the picker moves on.
        assertEquals("Please select more photos", ShadowToast.getTextOfLatestToast());
        tap(grid, 2);
        choose.performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        // The layout extras pass through unchanged from the picker's own intent.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals(2, intent.getIntExtra("piece_size", -1));
        assertEquals(3, intent.getIntExtra("theme_id", -1));
        ArrayList<String> paths = intent.getStringArrayListExtra("photos_array");
        assertEquals(2, paths.size());
        // Paths follow selection order: blue, tapped first at position 0, then red at position 2.
        // Pixel 48,48 lies in the coloured three quarters.
        assertColour(Color.BLUE, BitmapFactory.decodeFile(paths.get(0)).getPixel(48, 48));
        assertColour(Color.RED, BitmapFactory.decodeFile(paths.get(1)).getPixel(48, 48));
    }

    @Test
    public void imagePickerWithEmptyLibraryShowsNoImagesText() {
        // No MediaStore rows are added in this test, so the library is empty.
        assertEquals(View.VISIBLE, startImagePicker().findViewById(R.id.no_images_texts).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collageShowsPhotosAndEditsTheSelectedPiece() throws IOException {
        // Two photos, red then green, in the 2-piece grid of theme 0, with the edit bar opened by
        // startCollage.
        CollageActivity collage = startCollage();
        PuzzleView puzzle = collage.findViewById(R.id.collage_view);
        int w = puzzle.getWidth(), h = puzzle.getHeight();
        // Theme 0 for two pieces is one vertical cut at 0.5, so red fills the left half and green
        // the right; both points lie in the lower half.
        assertColour(Color.RED, draw(puzzle).getPixel(w * 3 / 8, h * 3 / 4));
        assertColour(Color.GREEN, draw(puzzle).getPixel(w * 7 / 8, h * 3 / 4));
        int[] buttons = {R.id.flip_horizontal_image_button, R.id.rotate_image_button,
                R.id.flip_vertical_image_button, R.id.change_image_button};
        String[] verbs = {"flip", "rotate", "flip", "replace"};
        // With no piece selected, each edit button only shows a toast with its verb.
        for (int i = 0; i < buttons.length; i++) {
            collage.findViewById(buttons[i]).performClick();
            assertEquals("Please select the image to " + verbs[i], ShadowToast.getTextOfLatestToast());
        }
        // A down and an up at the centre of the left half select the red piece.
        touch(puzzle, MotionEvent.ACTION_DOWN, w / 4, h / 2);
        touch(puzzle, MotionEvent.ACTION_UP, w / 4, h / 2);
        for (int i = 0; i < 3; i++) {
            Bitmap before = draw(puzzle);
            collage.findViewById(buttons[i]).performClick();
            // Each flip and the rotation must change the drawn collage; the black quarter makes
            // the change visible.
            assertFalse(before.sameAs(draw(puzzle)));
        }
        collage.findViewById(R.id.change_image_button).performClick();
        // The change button starts a chooser for a result, with the GET_CONTENT intent inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(collage).getNextStartedActivityForResult().intent;
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        Uri blue = Uri.fromFile(writePhoto(Color.BLUE));
        // Delivering a blue file as the chooser's result replaces only the selected left piece.
        shadowOf(collage).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(blue));
        assertColour(Color.BLUE, draw(puzzle).getPixel(w * 3 / 8, h * 3 / 4));
        assertColour(Color.GREEN, draw(puzzle).getPixel(w * 7 / 8, h * 3 / 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collageTakesBorderColourAndGoesNextWithItsImage() throws IOException {
        CollageActivity collage = startCollage();
        PuzzleView puzzle = collage.findViewById(R.id.collage_view);
        // Opens the colour dialog, found by its tag "dialog" in the framework fragment manager.
        collage.findViewById(R.id.border_color_image_button).performClick();
        idleFor(100);
        DialogFragment dialog = (DialogFragment) collage.getFragmentManager().findFragmentByTag("dialog");
        // The third child of the first view in the dialog's custom area is clicked, and its colour
        // must then appear at the collage centre.
        ViewGroup custom = dialog.getDialog().findViewById(android.R.id.custom);
        ((ViewGroup) custom.getChildAt(0)).getChildAt(2).performClick();
        idleFor(100);
        // The centre lies on the vertical line between the two pieces, so it shows the border
        // colour.
        assertEquals(0xFF9C27B0, draw(puzzle).getPixel(puzzle.getWidth() / 2, puzzle.getHeight() / 2));
        collage.findViewById(R.id.next_button).performClick();
        Intent intent = shadowOf(collage).getNextStartedActivity();
        assertEquals(CollageFilterActivity.class.getName(), intent.getComponent().getClassName());
        // The next screen receives the collage as JPEG bytes, decoded here to check its size and
        // content.
        byte[] jpeg = intent.getByteArrayExtra("byte_array");
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View layout = collage.findViewById(R.id.collage_layout);
        // The image has the size of the collage_layout view, and its right half still shows green.
        assertEquals(layout.getWidth(), image.getWidth());
        assertEquals(layout.getHeight(), image.getHeight());
        assertColour(Color.GREEN, image.getPixel(image.getWidth() * 7 / 8, image.getHeight() * 3 / 4));
    }

    /** The areas of every layout tile the view, and the collage screen rebuilds the layout tapped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyLayoutTilesTheViewAndReopensAsPicked() {
        for (PuzzleLayout layout : LayoutProvider.getLayouts()) {
            boolean slant = layout instanceof SlantPuzzleLayout;
            int theme = slant ? ((SlantPuzzleLayout) layout).getType() : ((GridPuzzleLayout) layout).getType();
            // Slant maps to flag 0 and grid to 1, matching getPuzzleLayout; the area count stands
            // in for the piece count.
            PuzzleLayout reopened = LayoutProvider.getPuzzleLayout(slant ? 0 : 1, layout.getAreaCount(), theme);
            assertEquals(layout.getClass(), reopened.getClass());
            int[][] masks = areaMasks(layout);
            // The same class is not enough: the reopened layout must draw identical area masks.
            assertTrue(Arrays.deepEquals(masks, areaMasks(reopened)));
            int[] cover = new int[masks[0].length];
            for (int[] mask : masks) {
                int area = 0;
                for (int p = 0; p < mask.length; p++) {
                    // Alpha of at least 128 counts a pixel as covered, which allows for
                    // antialiased edges.
                    if (Color.alpha(mask[p]) >= 128) {
                        cover[p]++;
                        area++;
                    }
                }
                // Every area must cover more than 5% of the view, that is over 500 of its 10000
                // pixels.
                assertTrue(area > mask.length / 20);
            }
            // More than 98% of pixels must belong to exactly one area, so areas neither overlap
            // nor leave gaps beyond a thin slack along the cut lines.
            assertTrue(Arrays.stream(cover).filter(c -> c == 1).count() > cover.length * 98 / 100);
        }
    }

    /** For each area, the view drawn with only that area's piece opaque. */
    private int[][] areaMasks(PuzzleLayout layout) {
        int n = layout.getAreaCount();
        int[][] masks = new int[n][];
        for (int i = 0; i < n; i++) {
            PuzzleView view = new PuzzleView(context);
            view.setPuzzleLayout(layout);
            for (int j = 0; j < n; j++) {
                // Solid 4x4 bitmaps are enough, since only each area's coverage matters.
                Bitmap piece = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
                piece.eraseColor(i == j ? Color.BLACK : Color.TRANSPARENT);
                view.addPiece(piece);
            }
            // A fixed 100 by 100 layout gives every mask 10000 pixels without attaching the view
            // to a window.
            view.layout(0, 0, 100, 100);
            masks[i] = pixels(draw(view));
        }
        return masks;
    }

    private CollageActivity startCollage() throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(writePhoto(Color.RED).getPath());
        paths.add(writePhoto(Color.GREEN).getPath());
        // type 1, piece_size 2 and theme_id 0 give the two-piece grid with one vertical cut at
        // 0.5.
        Intent intent = new Intent(context, CollageActivity.class).putExtra("type", 1)
                .putExtra("piece_size", 2).putExtra("theme_id", 0).putExtra("photos_array", paths);
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Lets the photos load and lay out before the test draws.
        idleFor(100);
        collage.findViewById(R.id.collage_edit_bar_button).performClick();
        return collage;
    }

    private Activity startImagePicker() {
        Intent intent = new Intent(context, ImagePicker.class).putExtra("type", 1)
                .putExtra("piece_size", 2).putExtra("theme_id", 3);
        Activity picker = Robolectric.buildActivity(ImagePicker.class, intent).setup().get();
        // A full second lets the MediaStore query finish and the grid bind.
        idleFor(1000);
        return picker;
    }

    private void addPhoto(int colour, long dateTaken) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + dateTaken + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        ContentResolver resolver = context.getContentResolver();
        // insert returns the new row's URI, and the JPEG is written through it.
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
            // Quality 100 keeps JPEG artefacts within assertColour's tolerance.
            photo(colour).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private File writePhoto(int colour) throws IOException {
        // The file lives in the cache dir and is read back by its path, like a gallery photo.
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            photo(colour).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A 64 px photo of the colour with a black top-left quarter, so flips and turns show. */
    private static Bitmap photo(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to 32 by 32 limits drawColor to the top-left quarter.
        canvas.clipRect(0, 0, 32, 32);
        canvas.drawColor(Color.BLACK);
        return bitmap;
    }

    private static View item(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView grid, int position) {
        item(grid, position).findViewById(R.id.image_view).performClick();
        // A looper run follows each tap so that the toast and the selection marks update.
        idleFor(100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event sits at (x, y) in the view's own coordinates, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view draws at its current size; a view with zero width or height would make
        // createBitmap throw.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so row y starts at index y * width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Each 8-bit channel, from the low byte up, may differ by at most 16: a green of 255
            // read back as 245 passes, while 235 fails.
            assertEquals(expected >>> shift & 255, actual >>> shift & 255, 16);
        }
    }
}
