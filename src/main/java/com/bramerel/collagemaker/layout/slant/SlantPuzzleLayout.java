/*
 * Works like the grid layouts, but CUTS is indexed from 2 pieces, and the from and to fractions of
 * most rows differ, so a line's position changes from one end to the other. Types wrap with
 * floorMod, and getType returns the type as passed.
 */
package com.bramerel.collagemaker.layout.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * A layout of 2 to 4 pieces cut from the square with slanted lines. Its type picks the
 * arrangement; a type beyond the known ones wraps around.
 */
public class SlantPuzzleLayout extends PuzzleLayout {
    /** Cuts {area, kind, from, to} for [piece count - 2][type]. */
    private static final float[][][][] CUTS = {
            {
                    {{0, VERTICAL, 0.6f, 0.4f}},
                    {{0, HORIZONTAL, 0.4f, 0.6f}},
                    {{0, VERTICAL, 0.35f, 0.65f}}
            },
            {
                    {{0, VERTICAL, 0.4f, 0.26f}, {1, VERTICAL, 0.74f, 0.6f}},
                    {{0, HORIZONTAL, 0.4f, 0.26f}, {1, HORIZONTAL, 0.74f, 0.6f}},
                    {{0, VERTICAL, 0.55f, 0.45f}, {1, HORIZONTAL, 0.45f, 0.55f}},
                    {{0, HORIZONTAL, 0.55f, 0.45f}, {1, VERTICAL, 0.45f, 0.55f}}
            },
            {
                    {{0, HORIZONTAL, 0.45f, 0.55f}, {0, VERTICAL, 0.55f, 0.45f}, {2, VERTICAL, 0.55f, 0.45f}},
                    {{0, VERTICAL, 0.3f, 0.2f}, {1, VERTICAL, 0.55f, 0.45f}, {2, VERTICAL, 0.8f, 0.7f}},
                    {{0, HORIZONTAL, 0.3f, 0.2f}, {1, HORIZONTAL, 0.55f, 0.45f}, {2, HORIZONTAL, 0.8f, 0.7f}}
            }
    };

    private final int type;

    public SlantPuzzleLayout(int pieceCount, int type) {
        this.type = type;
        // pieceCount must be 2 to 4; a count of 1 would index CUTS[-1] and throw.
        float[][][] types = CUTS[pieceCount - 2];
        // With 3 pieces (4 types), type 5 wraps to row 1 and type -2 to row 2.
        cut(types[Math.floorMod(type, types.length)]);
    }

    public int getType() {
        return type;
    }

    /** How many arrangements exist for this piece count. */
    public static int getTypeCount(int pieceCount) {
        // Throws for counts outside 2 to 4, so callers loop only over that range.
        return CUTS[pieceCount - 2].length;
    }
}
