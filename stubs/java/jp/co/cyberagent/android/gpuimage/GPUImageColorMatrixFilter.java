/*
 * Stand-in for GPUImage's GPUImageColorMatrixFilter (jp.co.cyberagent.android:gpuimage, 1.x
 * package layout): the served library renders only through OpenGL ES and a native library built
 * for phone CPUs, which this host lacks. This one does the shader's work in software.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Multiplies each pixel's colour (r, g, b, a) by a 4x4 matrix and mixes the result with the
 * original by intensity: mix(color, color * matrix, intensity).
 * <p>
 * The float[16] is column-major as GLSL's mat4 takes it, and the shader computes color * matrix,
 * so element [4 * j + i] is the weight of input channel i in output channel j: each group of four
 * values makes one output channel, red, green, blue, then alpha. The alpha weight of a colour
 * channel acts as an offset on opaque pixels.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    /**
     * The matrix and intensity are fixed at construction here, unlike the library's filter, which
     * also has setColorMatrix and setIntensity.
     */
    private final ColorMatrix colorMatrix = new ColorMatrix();

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        // The blend is linear, so it folds into the matrix: intensity * M + (1 - intensity) * I,
        // laid out as ColorMatrix's 4x5 rows with no constant column.
        float[] rows = new float[20];
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                rows[5 * j + i] = intensity * colorMatrix[4 * j + i] + (i == j ? 1 - intensity : 0);
            }
        }
        this.colorMatrix.set(rows);
    }

    @Override
    Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
