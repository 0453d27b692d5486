/*
 * Stand-in for GPUImage's GPUImage (jp.co.cyberagent.android:gpuimage, 1.x package layout): the
 * served library renders only through OpenGL ES and a native library built for phone CPUs, which
 * this host lacks. This one holds the image and filter of a GPUImageView and draws the filtered
 * image into it in software.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class GPUImage {

    private final ImageView target;
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The library's GPUImage is built from a Context, but this stub takes the ImageView it draws
     * into.
     */
    GPUImage(ImageView target) {
        this.target = target;
    }

    void setImage(Bitmap image) {
        this.image = image;
        render();
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        render();
    }

    /**
     * Drops the image, leaving the target empty until the next image comes.
     */
    public void deleteImage() {
        image = null;
        render();
    }

    /**
     * The image through the current filter, or null without an image.
     */
    Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : filter.apply(image);
    }

    private void render() {
        target.setImageBitmap(getBitmapWithFilterApplied());
    }
}
