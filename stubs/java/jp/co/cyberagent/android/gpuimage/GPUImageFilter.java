/*
 * Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android:gpuimage, 1.x package layout):
 * the served library renders only through OpenGL ES and a native library built for phone CPUs,
 * which this host lacks. Filters here work in software on Bitmaps. This base filter changes
 * nothing.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /**
     * Returns the filtered image; this filter returns the source itself.
     */
    Bitmap apply(Bitmap source) {
        return source;
    }
}
