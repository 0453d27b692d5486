/*
 * Each constructor call picks one list of cut rows from CUTS by piece count and type, and passes
 * it to the inherited cut method. A row gives the index of the area to split, a VERTICAL or
 * HORIZONTAL kind, and from and to fractions. The two fractions are always equal in this table, so
 * every line is straight. getType returns the type exactly as it was passed, before any wrapping.
 */
package com.bramerel.collagemaker.layout.grid;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A layout of 1 to 4 pieces cut from the square with straight lines. Its type picks the
 * arrangement; a type beyond the known ones wraps around.
 */
public class GridPuzzleLayout extends PuzzleLayout {
    /** Cuts {area, kind, from, to} for [piece count - 1][type]. */
    private static final float[][][][] CUTS = {
            {{}},
            {
                    {{0, VERTICAL, 0.5f, 0.5f}},
                    {{0, HORIZONTAL, 0.5f, 0.5f}},
                    {{0, VERTICAL, 1 / 3f, 1 / 3f}},
                    {{0, HORIZONTAL, 1 / 3f, 1 / 3f}}
            },
            {
                    {{0, VERTICAL, 1 / 3f, 1 / 3f}, {1, VERTICAL, 2 / 3f, 2 / 3f}},
                    {{0, HORIZONTAL, 1 / 3f, 1 / 3f}, {1, HORIZONTAL, 2 / 3f, 2 / 3f}},
                    {{0, VERTICAL, 0.5f, 0.5f}, {1, HORIZONTAL, 0.5f, 0.5f}},
                    {{0, HORIZONTAL, 0.5f, 0.5f}, {1, VERTICAL, 0.5f, 0.5f}},
                    {{0, VERTICAL, 0.5f, 0.5f}, {0, HORIZONTAL, 0.5f, 0.5f}},
                    {{0, HORIZONTAL, 0.5f, 0.5f}, {0, VERTICAL, 0.5f, 0.5f}}
            },
            {
                    {{0, HORIZONTAL, 0.5f, 0.5f}, {0, VERTICAL, 0.5f, 0.5f}, {2, VERTICAL, 0.5f, 0.5f}},
                    {{0, VERTICAL, 0.25f, 0.25f}, {1, VERTICAL, 0.5f, 0.5f}, {2, VERTICAL, 0.75f, 0.75f}},
                    {{0, HORIZONTAL, 0.25f, 0.25f}, {1, HORIZONTAL, 0.5f, 0.5f}, {2, HORIZONTAL, 0.75f, 0.75f}},
                    {{0, VERTICAL, 0.5f, 0.5f}, {1, HORIZONTAL, 1 / 3f, 1 / 3f}, {2, HORIZONTAL, 2 / 3f, 2 / 3f}},
                    {{0, HORIZONTAL, 0.5f, 0.5f}, {1, VERTICAL, 1 / 3f, 1 / 3f}, {2, VERTICAL, 2 / 3f, 2 / 3f}}
            }
    };

    private final int type;

    public GridPuzzleLayout(int pieceCount, int type) {
        this.type = type;
        // A pieceCount outside 1 to 4 throws ArrayIndexOutOfBoundsException. For one piece, the
        // single type is an empty list, so nothing is cut.
        float[][][] types = CUTS[pieceCount - 1];
        // floorMod keeps negative types in range too: with 4 pieces (5 types), type 7 uses row 2
        // and type -1 uses row 4.
        cut(types[Math.floorMod(type, types.length)]);
    }

    public int getType() {
        return type;
    }

    /** How many arrangements exist for this piece count. */
    public static int getTypeCount(int pieceCount) {
        // Like the constructor, this throws for a piece count outside 1 to 4.
        return CUTS[pieceCount - 1].length;
    }
}
