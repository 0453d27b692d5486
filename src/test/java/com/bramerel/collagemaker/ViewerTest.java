/*
 * Checks the path from the home screen's gallery button to CollageViewerActivity. The image helper
 * inserts a media store row, with or without PNG content, and the chooser request is answered with
 * its uri. The viewer is then built from the intent the home screen started, and its collage_view
 * bitmap is returned. It reuses MainActivityTest's helpers and STORAGE permissions, and NATIVE
 * graphics lets the checked pixels be real.
 */
package com.bramerel.collagemaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bramerel.collagemaker.activity.CollageViewerActivity;
import com.bramerel.collagemaker.activity.MainActivity;
import com.itechsa.photocollagemaker.editor.stickers.filters.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;

import static android.provider.MediaStore.Images.Media.DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static android.provider.MediaStore.Images.Media.MIME_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTest {

    /** A new media store image, with its file written or not. */
    private static Uri image(boolean writeFile) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(DISPLAY_NAME, "collage.png");
        row.put(MIME_TYPE, "image/png");
        // insert returns the new row's uri; without writeFile the row has no content behind it.
        Uri uri = resolver.insert(EXTERNAL_CONTENT_URI, row);
        if (writeFile) {
            // A 100 by 60 solid red image, so any pixel of a scaled copy should be red.
            Bitmap image = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return uri;
    }

    /** Picks the uri in the home screen's gallery; returns the bitmap the viewer shows. */
    private static Bitmap pickInGallery(Uri uri) {
        // Granting first makes the gallery click start the chooser rather than request
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivityTest.STORAGE);
        MainActivity home = MainActivityTest.home();
        Intent chooser = MainActivityTest.click(home, R.id.gallery_button);
        // The chooser carries the actual pick intent as EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the picked uri as the result of the chooser request; the home activity then
        // starts the viewer.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        MainActivityTest.assertOpens(CollageViewerActivity.class, viewer);
        ImageView shown = Robolectric.buildActivity(CollageViewerActivity.class, viewer).setup().get().findViewById(R.id.collage_view);
        // A null result means the drawable holds no bitmap; the drawable itself must be a
        // BitmapDrawable, or this line throws.
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    @Test
    public void galleryPickIsShownInViewerAtHalfSize() throws Exception {
        Bitmap shown = pickInGallery(image(true));
        // The 100 by 60 source is shown at 50 by 30, half of each side.
        assertEquals(50, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // (25, 15) is the centre of the halved image.
        assertEquals(Color.RED, shown.getPixel(25, 15));
    }

    @Test
    public void missingFileRowOrPathLeavesViewerEmpty() throws Exception {
        // A row with no file, an id with no row, and a plain file uri outside the media store must
        // each leave the viewer without a bitmap.
        assertNull(pickInGallery(image(false)));
        assertNull(pickInGallery(ContentUris.withAppendedId(EXTERNAL_CONTENT_URI, 999)));
        assertNull(pickInGallery(Uri.fromFile(new File("collage.png"))));
    }
}
