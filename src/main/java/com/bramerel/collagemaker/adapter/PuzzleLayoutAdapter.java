/*
 * Renders each PuzzleLayout in a list as a small SquarePuzzleView preview that ignores touch, and
 * reports taps to one OnLayoutClickListener with the layout and a numeric type. The list starts
 * empty and is replaced as a whole by setLayouts, which refreshes every row. The type comes from
 * getType() when the layout is a GridPuzzleLayout or a SlantPuzzleLayout; any other layout class
 * is reported with type 0.
 */
package com.bramerel.collagemaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.layout.grid.GridPuzzleLayout;
import com.bramerel.collagemaker.layout.slant.SlantPuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class PuzzleLayoutAdapter extends RecyclerView.Adapter {

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    public static class PuzzleHolder extends RecyclerView.ViewHolder {
        SquarePuzzleView puzzleView;

        public PuzzleHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle);
        }
    }

    /**
     * Replaced, not copied, by setLayouts; if it is set to null, the list shows zero items.
     */
    private List<PuzzleLayout> layouts = new ArrayList<>();
    private TreeSet layoutSet = new TreeSet<>();
    /**
     * Optional; taps are ignored while it is null. It is read when a tap happens, so a listener
     * set after binding still receives taps.
     */
    private PuzzleLayoutAdapter.OnLayoutClickListener listener;

    public void setListener(PuzzleLayoutAdapter.OnLayoutClickListener listener) {
        this.listener = listener;
    }

    public PuzzleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_collage_layout, parent, false);
        return new PuzzleHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PuzzleHolder puzzleHolder = (PuzzleHolder) holder;
        final PuzzleLayout layout = this.layouts.get(position);
        // Inner and outer lines are drawn so that the empty layout shows its cell outlines, and
        // touch is off so the preview cannot be edited.
        puzzleHolder.puzzleView.setNeedDrawLine(true);
        puzzleHolder.puzzleView.setNeedDrawOuterLine(true);
        puzzleHolder.puzzleView.setTouchEnable(false);
        puzzleHolder.puzzleView.setPuzzleLayout(layout);
        puzzleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PuzzleLayoutAdapter.this.listener != null) {
                    // Stays 0 for layouts that are neither grid nor slant layouts.
                    int type = 0;
                    if (layout instanceof GridPuzzleLayout) {
                        type = ((GridPuzzleLayout) layout).getType();
                    } else if (layout instanceof SlantPuzzleLayout) {
                        type = ((SlantPuzzleLayout) layout).getType();
                    }

                    PuzzleLayoutAdapter.this.listener.onLayoutClick(layout, type);
                }

            }
        });
    }

    /**
     * The list is kept by reference, so later changes to it appear only after another notify;
     * notifyDataSetChanged rebinds every row.
     */
    public void setLayouts(List<PuzzleLayout> layouts) {
        this.layouts = layouts;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.layouts == null ? 0 : this.layouts.size();
    }

    /**
     * Receives the tapped layout and its type, 0 when the layout class has no type.
     */
    public interface OnLayoutClickListener {
        void onLayoutClick(PuzzleLayout layout, int type);
    }
}
