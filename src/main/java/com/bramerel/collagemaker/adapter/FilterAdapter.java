/*
 * Lists a fixed set of named filters, each row showing the same source bitmap through a
 * GPUImageView with the filter for its index. FilterFactory builds the filters from the adapter
 * position, so a label and its filter are linked only by sharing an index. Tapping a row builds a
 * new filter for that index and sets it on previewImage of the hosting CollageFilterActivity. The
 * bitmap is loaded when a row is attached to the window, not when it is bound, and attached
 * holders are then kept from being recycled.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.activity.CollageFilterActivity;
import com.bramerel.collagemaker.filter.FilterFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating rows, for FilterFactory, and as the CollageFilterActivity whose preview
     * is changed on tap.
     */
    Context context;
    /**
     * The one bitmap that every thumbnail shows.
     */
    Bitmap sourceBitmap;

    /**
     * Labels shown under the thumbnails; its 18 entries set the item count, so FilterFactory is
     * asked for indices 0 to 17.
     */
    String[] filterNames = new String[]{"NORMAL", "AMARO", "RISE", "HUDSON", "XPROII", "SIERRA", "LOMOFI", "EARLYBIRD", "SUTRO", "TOASTER", "BRANNAN", "INKWELL", "WALDEN", "HEFE", "VALENCIA", "NASHVILLE", "1977", "LORDKELVIN"};

    public FilterAdapter(Context context, Bitmap bitmap) {

        this.context = context;
        sourceBitmap = bitmap;

    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.collage_filter_single_item, parent, false);
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FilterHolder filterHolder = (FilterHolder) holder;
        // The thumbnail gets the filter for this position here. Its bitmap is set separately in
        // onViewAttachedToWindow().
        filterHolder.preview.setFilter(FilterFactory.createFilter(context, position));
        filterHolder.filterName.setText(filterNames[position]);
        // On tap, the filter index comes from filterHolder.getAdapterPosition(), not from the bound position.
        // context must be a CollageFilterActivity, or the cast throws ClassCastException.
        filterHolder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CollageFilterActivity) context).previewImage.setFilter(FilterFactory.createFilter(context, filterHolder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterNames.length;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        final FilterHolder filterHolder = (FilterHolder) holder;
        // Clears the image the GPUImage held before so the thumbnail is drawn from sourceBitmap
        // again each time the row reattaches.
        filterHolder.preview.getGPUImage().deleteImage();
        filterHolder.preview.setImage(sourceBitmap);
        // After its first attach, a holder is no longer recycled, so its GPUImageView is never
        // reused for a different position.
        filterHolder.setIsRecyclable(false);
        super.onViewAttachedToWindow(holder);

    }

    /**
     * Keeps the preview and label views; the adapter can read these private fields because it is
     * the enclosing class.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        private GPUImageView preview;
        private TextView filterName;

        public FilterHolder(View itemView) {
            super(itemView);
            this.preview = itemView.findViewById(R.id.filter_preview);
            this.filterName = itemView.findViewById(R.id.filter_name);
        }
    }

}
