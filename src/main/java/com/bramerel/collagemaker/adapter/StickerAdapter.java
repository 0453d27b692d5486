/*
 * Shows sticker images that Picasso loads from stickerUrls. Tapping one sends an intent with the
 * action "sticker_broadcast" and the URL in "sticker_url", then dismisses the StickerNameDialog
 * that hosts the list. The adapter does not add the sticker itself; it only passes the URL to
 * whatever receives that broadcast.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.fragment.StickerNameDialog;
import com.squareup.picasso.Picasso;

public class StickerAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * One URL per row, used both for the thumbnail and for the broadcast; the array's length is
     * the item count.
     */
    private String[] stickerUrls;
    /**
     * Dismissed after each pick, so one tap sends exactly one sticker.
     */
    private StickerNameDialog callback;

    public StickerAdapter(Context context, String[] stickerUrls, StickerNameDialog callback) {
        this.context = context;
        this.stickerUrls = stickerUrls;
        this.callback = callback;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_sticker_item, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerHolder stickerHolder = (StickerHolder) holder;
        // Picasso loads asynchronously, so the icon can fill in after bind returns.
        Picasso.get().load(stickerUrls[position]).into(stickerHolder.icon);
        stickerHolder.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries only an action string, so it reaches the receivers registered
                // for "sticker_broadcast".
                Intent i = new Intent("sticker_broadcast");
                i.putExtra("sticker_url", stickerUrls[position]);
                context.sendBroadcast(i);
                // sendBroadcast returns without waiting for receivers, so the dialog closes while
                // delivery may still be pending.
                callback.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerUrls.length;
    }

    /**
     * tab is the click target and icon shows the sticker.
     */
    public class StickerHolder extends RecyclerView.ViewHolder {

        private RelativeLayout tab;
        private ImageView icon;

        public StickerHolder(View view) {
            super(view);
            tab = view.findViewById(R.id.sticker_tab);
            icon = view.findViewById(R.id.sticker_icon);
        }
    }
}
