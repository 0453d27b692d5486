/*
 * Stand-in for PuzzlePiece of the puzzle view library (package com.xiaopo.flying.puzzle): not
 * served by any registry; written from the app's calls, with the library's own names.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A photo placed in one area of a PuzzleView. The matrix holds the user's drag, flips and turns,
 * in view coordinates, applied after the photo is centre-cropped to the area.
 */
public class PuzzlePiece {
    Bitmap bitmap;
    final float[] area;
    final Matrix matrix = new Matrix();

    PuzzlePiece(Bitmap bitmap, float[] area) {
        this.bitmap = bitmap;
        this.area = area;
    }
}
