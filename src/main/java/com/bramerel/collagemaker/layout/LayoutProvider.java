/*
 * Lists layouts by asking each layout class for its type count at each piece count, so the list
 * grows when a CUTS table gains rows. getPuzzleLayout rebuilds one layout from the flag, piece
 * count and type that a picked layout carries.
 */
package com.bramerel.collagemaker.layout;

import com.bramerel.collagemaker.layout.grid.GridPuzzleLayout;
import com.bramerel.collagemaker.layout.slant.SlantPuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage layouts: every grid arrangement for 1 to 4 photos, then every slant one for 2 to 4.
 */
public class LayoutProvider {

    public static List<PuzzleLayout> getLayouts() {
        List<PuzzleLayout> layouts = new ArrayList<>();
        // Grid layouts start at 1 piece and slant layouts at 2, matching where each class's CUTS
        // table begins. From those tables the list holds 1+4+6+5 grid and 3+4+3 slant layouts, 26
        // in all.
        for (int pieceCount = 1; pieceCount <= 4; pieceCount++) {
            for (int type = 0; type < GridPuzzleLayout.getTypeCount(pieceCount); type++) {
                layouts.add(new GridPuzzleLayout(pieceCount, type));
            }
        }
        for (int pieceCount = 2; pieceCount <= 4; pieceCount++) {
            for (int type = 0; type < SlantPuzzleLayout.getTypeCount(pieceCount); type++) {
                layouts.add(new SlantPuzzleLayout(pieceCount, type));
            }
        }
        return layouts;
    }

    /**
     * Type 0 gives a SlantPuzzleLayout, any other a GridPuzzleLayout, with pieceCount pieces and
     * type themeId.
     */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int themeId) {
        if (type == 0) {
            return new SlantPuzzleLayout(pieceCount, themeId);
        }
        return new GridPuzzleLayout(pieceCount, themeId);
    }
}
