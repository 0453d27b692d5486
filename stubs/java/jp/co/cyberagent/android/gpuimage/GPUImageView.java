/*
 * Stand-in for GPUImage's GPUImageView (jp.co.cyberagent.android:gpuimage, 1.x package layout):
 * the served library renders only through OpenGL ES and a native library built for phone CPUs,
 * which this host lacks. This one is an ImageView showing the image through its filter, filtered
 * in software.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage(this);

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * The image as filtered, at the image's own size. Filtering here is synchronous, so nothing
     * is ever interrupted.
     */
    public Bitmap capture() throws InterruptedException {
        // The library's capture reads back the rendered surface at the view's measured size, so
        // its bitmap can differ in size from this one.
        return gpuImage.getBitmapWithFilterApplied();
    }
}
