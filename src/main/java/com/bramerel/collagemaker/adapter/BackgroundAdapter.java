/*
 * Shows a list of drawable resource IDs as tappable image tiles. Tapping a tile starts
 * CustomCollageMain with that tile's resource ID in the "background" extra. Each row is inflated
 * from bg_list_row, and its ImageView is looked up once in the holder.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.activity.CustomCollageMain;

public class BackgroundAdapter extends RecyclerView.Adapter{

    /**
     * Used only to start CustomCollageMain when a tile is tapped.
     */
    Context context;
    /**
     * Drawable resource IDs, one per row; the array's length is the item count, so it must not be
     * null.
     */
    int[] backgrounds;

    public BackgroundAdapter(Context context, int[] backgrounds) {
        this.backgrounds = backgrounds;
        this.context = context;
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bg_list_row, parent, false);
        return new BackgroundHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BackgroundHolder backgroundHolder = (BackgroundHolder) holder;
        // The ID is captured as a final local, so the click listener sends the ID this row showed
        // when it was bound.
        final int background = backgrounds[position];
        backgroundHolder.image.setImageResource(background);
        backgroundHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CustomCollageMain.class);
                i.putExtra("background", background);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

    /**
     * Keeps the row's ImageView (id bg) so that each bind skips the view lookup.
     */
    public class BackgroundHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public BackgroundHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.bg);
        }
    }

}
