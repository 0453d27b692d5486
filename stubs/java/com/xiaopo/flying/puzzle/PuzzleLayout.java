/*
 * Stand-in for PuzzleLayout of the puzzle view library (package com.xiaopo.flying.puzzle): not
 * served by any registry; written from the app's calls, with the library's own names.
 */
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The areas of a collage: convex polygons {x0, y0, x1, y1, ...} in unit coordinates of the view,
 * clockwise on screen. Subclasses make them by cutting the unit square with lines across it.
 */
public abstract class PuzzleLayout {
    /**
     * Cut kinds: a vertical line runs from (from, 0) to (to, 1), a horizontal one from (0, from) to
     * (1, to).
     */
    protected static final int VERTICAL = 0;
    protected static final int HORIZONTAL = 1;

    private final List<float[]> areas = new ArrayList<>();

    protected PuzzleLayout() {
        areas.add(new float[] {0, 0, 1, 0, 1, 1, 0, 1});
    }

    public int getAreaCount() {
        return areas.size();
    }

    float[] getArea(int index) {
        return areas.get(index);
    }

    /**
     * Applies cuts {area, VERTICAL or HORIZONTAL, from, to} in order. Each splits its area in two:
     * the left (or top) part keeps the area's index and the other part comes right after it.
     */
    protected void cut(float[][] cuts) {
        for (float[] cut : cuts) {
            boolean vertical = cut[1] == VERTICAL;
            float ax = vertical ? cut[2] : 1;
            float ay = vertical ? 0 : cut[3];
            float bx = vertical ? cut[3] : 0;
            float by = vertical ? 1 : cut[2];
            int index = (int) cut[0];
            float[] area = areas.get(index);
            areas.set(index, clip(area, ax, ay, bx, by, 1));
            areas.add(index + 1, clip(area, ax, ay, bx, by, -1));
        }
    }

    /** The part of the polygon on one side of the line a-b (side 1: left of a to b on screen). */
    private static float[] clip(float[] polygon, float ax, float ay, float bx, float by, int side) {
        int n = polygon.length / 2;
        int size = 0;
        float[] out = new float[polygon.length + 4];
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float px = polygon[2 * i], py = polygon[2 * i + 1];
            float qx = polygon[2 * j], qy = polygon[2 * j + 1];
            float sp = side * ((bx - ax) * (py - ay) - (by - ay) * (px - ax));
            float sq = side * ((bx - ax) * (qy - ay) - (by - ay) * (qx - ax));
            if (sp >= 0) {
                out[size++] = px;
                out[size++] = py;
            }
            if (sp * sq < 0) {
                float t = sp / (sp - sq);
                out[size++] = px + t * (qx - px);
                out[size++] = py + t * (qy - py);
            }
        }
        return Arrays.copyOf(out, size);
    }
}
