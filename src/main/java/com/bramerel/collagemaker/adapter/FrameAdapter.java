/*
 * Shows frame images that Picasso loads from the strings in framePaths, one per row. Tapping a
 * row's tab loads the same path into frameImage of the hosting CollageActivity. The context is
 * used for inflation and is cast to CollageActivity on every tap, so it must be that activity.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.activity.CollageActivity;
import com.squareup.picasso.Picasso;

public class FrameAdapter extends RecyclerView.Adapter{

    /**
     * Each entry is passed as-is to Picasso's load(String); the array's length is the item count.
     */
    private String[] framePaths;
    private Context context;

    public FrameAdapter(Context context, String[] framePaths) {
        this.context = context;
        this.framePaths = framePaths;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collage_frame_single_item, parent, false);
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FrameHolder frameHolder = (FrameHolder) holder;
        // Picasso loads asynchronously, so the thumbnail can appear after bind has returned.
        Picasso.get().load(framePaths[position]).into(frameHolder.image);
        frameHolder.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is chosen by the position captured at bind time, and the cast throws
                // ClassCastException if context is not a CollageActivity.
                Picasso.get().load(framePaths[position]).into(((CollageActivity) context).frameImage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return framePaths.length;
    }

    /**
     * tab is the click target and image is the thumbnail.
     */
    public class FrameHolder extends RecyclerView.ViewHolder {

        private RelativeLayout tab;
        private ImageView image;

        public FrameHolder(View view) {
            super(view);
            tab = view.findViewById(R.id.frame_tab);
            image = view.findViewById(R.id.image_frame);
        }

    }
}
