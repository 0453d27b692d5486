/*
 * Maps a filter index to a GPUImage filter. Index 0 leaves colours unchanged; each higher index
 * turns its LOOKS row into a 4x4 colour matrix through matrix(). For each output channel the
 * matrix blends toward luma for saturation, scales around mid grey for contrast, multiplies by
 * that channel's gain and adds lift as a constant offset.
 */
package com.bramerel.collagemaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the filter for each name of FilterAdapter's filterNames, by index. NORMAL (0) is the
 * plain filter; every other name is a colour matrix made from a row of LOOKS.
 */
public class FilterFactory {

    /**
     * One row per name from AMARO (1) on: saturation, contrast, red, green and blue gains, lift.
     * Saturation 0 is grey and 1 keeps the colours; contrast pivots on mid grey; the gains tint;
     * lift raises every channel (fades).
     */
    private static final float[][] LOOKS = {
            {1.10f, 0.90f, 1.10f, 1.00f, 0.90f, 0.03f},  // AMARO: bright, warm, slightly faded
            {0.90f, 0.85f, 1.08f, 1.02f, 0.90f, 0.05f},  // RISE: soft golden glow
            {1.00f, 1.15f, 0.90f, 1.00f, 1.15f, 0.00f},  // HUDSON: cool, contrasty
            {1.30f, 1.30f, 1.05f, 1.00f, 0.85f, 0.00f},  // XPROII: vivid, hard contrast
            {0.80f, 0.80f, 1.05f, 1.00f, 0.95f, 0.06f},  // SIERRA: faded, soft
            {1.40f, 1.20f, 1.00f, 1.02f, 0.88f, 0.00f},  // LOMOFI: saturated, contrasty
            {0.60f, 0.90f, 1.15f, 1.00f, 0.80f, 0.04f},  // EARLYBIRD: sepia-like warmth
            {0.70f, 1.10f, 0.95f, 0.85f, 0.95f, -0.03f}, // SUTRO: dark, muted purple
            {1.10f, 1.05f, 1.20f, 0.95f, 0.75f, 0.02f},  // TOASTER: burnt orange
            {0.60f, 1.30f, 1.05f, 1.05f, 0.82f, 0.00f},  // BRANNAN: muted, hard, yellowish
            {0.00f, 1.15f, 1.00f, 1.00f, 1.00f, 0.02f},  // INKWELL: black and white
            {0.90f, 0.85f, 1.05f, 1.05f, 0.80f, 0.07f},  // WALDEN: washed-out yellow
            {1.20f, 1.20f, 1.10f, 1.00f, 0.90f, 0.00f},  // HEFE: rich, warm, contrasty
            {0.90f, 0.90f, 1.10f, 1.00f, 0.92f, 0.04f},  // VALENCIA: warm, faded
            {0.80f, 0.85f, 1.10f, 0.95f, 1.05f, 0.06f},  // NASHVILLE: pink pastel
            {0.90f, 0.80f, 1.12f, 0.92f, 0.98f, 0.08f},  // 1977: rosy, washed out
            {1.20f, 1.10f, 1.25f, 1.05f, 0.70f, 0.00f},  // LORDKELVIN: strong orange-yellow
    };

    /** Rec. 709 luma weights of red, green and blue. */
    private static final float[] LUMA = {0.2126f, 0.7152f, 0.0722f};

    /**
     * Valid indices run from 0 to LOOKS.length, that is 0 to 17; a negative index or one above 17
     * throws ArrayIndexOutOfBoundsException.
     */
    public static GPUImageFilter createFilter(Context context, int index) {
        if (index == 0) {
            return new GPUImageFilter();
        }
        // The first argument is the filter's intensity; 1 applies the full matrix.
        return new GPUImageColorMatrixFilter(1f, matrix(LOOKS[index - 1]));
    }

    /**
     * The float[16] in GPUImage's column-major layout for color * matrix: element [4 * j + i] is
     * the weight of input channel i in output channel j (red, green, blue, alpha). The alpha
     * weight of a colour channel is its offset on opaque pixels.
     */
    private static float[] matrix(float[] look) {
        float saturation = look[0], contrast = look[1], lift = look[5];
        float[] m = new float[16];
        for (int j = 0; j < 3; j++) {
            float gain = look[2 + j];
            for (int i = 0; i < 3; i++) {
                // Each row's weights sum to 1 for any saturation, so grey stays grey before
                // contrast. Example: INKWELL has saturation 0, so every output gets red weight
                // 0.2126, scaled by contrast 1.15 to about 0.2445 before the gain.
                float weight = (1 - saturation) * LUMA[i] + (i == j ? saturation : 0);
                m[4 * j + i] = gain * contrast * weight;
            }
            // This offset keeps mid grey fixed under contrast: a grey g maps to gain * (contrast *
            // (g - 0.5) + 0.5) + lift. HUDSON's blue (gain 1.15, contrast 1.15): 1.15 * 1.15 * 0.5
            // - 0.086 = 0.575, that is 0.5 * gain.
            m[4 * j + 3] = gain * (1 - contrast) / 2 + lift;
        }
        // Alpha passes through unchanged; the colour weights in the alpha row stay 0 from the new
        // array.
        m[15] = 1;
        return m;
    }
}
