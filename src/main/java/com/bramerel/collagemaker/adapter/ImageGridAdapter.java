/*
 * Queries the device's external image store once, at construction, newest first by date taken, and
 * shows each file path as a grid cell that can be toggled on and off. Selection is kept in three
 * places that must change together: the flag on each ImageItem, the order of picks in
 * selectedPaths, and the remainingPicks counter that caps how many can be chosen. The context must
 * be an ImagePicker, because its noImagesText is shown or hidden depending on whether any image
 * was found. Each toggle calls notifyDataSetChanged, so every visible overlay is redrawn from the
 * flags in items.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.activity.ImagePicker;
import com.bramerel.collagemaker.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * File paths from the DATA column, at the same index as items.
     */
    private String[] paths;
    /**
     * One ImageItem per path, in the same order; its selected flag decides the overlay on each
     * bind.
     */
    public ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * Selected paths in the order they were tapped; a deselected path is found with indexOf and
     * removed by that index.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    private Context context;
    /**
     * Row count from the query, returned as the item count; it stays 0 when no images are found.
     */
    private int count = 0;
    /**
     * Each select subtracts one and each deselect adds one: starting at 3 and picking two leaves 1.
     */
    private int remainingPicks = 0;

    public ImageGridAdapter(Context context, int maxSelect) {
        this.context = context;
        this.remainingPicks = maxSelect;
        // Runs the query synchronously on the calling thread, so paths and items are filled before
        // the first bind.
        loadImages();
        if (paths.length == 0)
            ((ImagePicker) context).noImagesText.setVisibility(View.VISIBLE);
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
        // Only the DATA column is read from each row; sorting by DATE_TAKEN DESC puts the most
        // recent photos first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        count = cursor.getCount();
        // With zero rows, the array is empty and the loop below is skipped.
        paths = new String[count];
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                paths[i] = cursor.getString(dataColumnIndex);
                ImageItem item = new ImageItem();
                item.setPath(cursor.getString(dataColumnIndex));
                item.setSelected(false);
                items.add(item);
                Log.i("PATH", paths[i]);
            }
        }
        cursor.close();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_grid_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageHolder imageHolder = (ImageHolder) holder;
        if (paths.length == 0)
            ((ImagePicker) context).noImagesText.setVisibility(View.VISIBLE);
        else {
            ((ImagePicker) context).noImagesText.setVisibility(View.GONE);
            // The overlay is set from the stored flag, so a reused holder does not keep the
            // overlay of an earlier position.
            if (items.get(imageHolder.getAdapterPosition()).isSelected())
                imageHolder.selectedOverlay.setVisibility(View.VISIBLE);
            else
                imageHolder.selectedOverlay.setVisibility(View.GONE);
            Picasso.get().load(Uri.parse("file://" + paths[position])).fit().centerCrop().into(imageHolder.image);
            imageHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // To deselect, the path's index in selectedPaths is looked up and removed, and
                    // one pick is given back. Example: with 3 allowed, picking A then B leaves 1,
                    // and tapping A again removes index 0 and makes it 2.
                    if (items.get(imageHolder.getAdapterPosition()).isSelected()) {
                        int selectedPosition = selectedPaths.indexOf(paths[imageHolder.getAdapterPosition()]);
                        items.get(imageHolder.getAdapterPosition()).setSelected(false);
                        selectedPaths.remove(selectedPosition);
                        imageHolder.selectedOverlay.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        remainingPicks += 1;
                    } else {
                        // With no picks left, a tap on an unselected cell only shows the toast and
                        // changes no state.
                        if (remainingPicks == 0)
                            Toast.makeText(context, "You cannot select more photos for this type of layout", Toast.LENGTH_SHORT).show();
                        else {
                            selectedPaths.add(paths[imageHolder.getAdapterPosition()]);
                            items.get(imageHolder.getAdapterPosition()).setSelected(true);
                            imageHolder.selectedOverlay.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            remainingPicks -= 1;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Keeps the thumbnail view and the overlay shown over selected cells.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout selectedOverlay;
        private boolean selected = false;

        public ImageHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image_view);
            this.selectedOverlay = itemView.findViewById(R.id.selected_image_view);
        }
    }
}
