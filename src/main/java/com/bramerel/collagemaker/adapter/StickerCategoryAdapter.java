/*
 * Shows one icon per sticker category. Tapping an icon opens a new StickerNameDialog whose
 * "sticker_category" argument names that category, shown through fragmentManager under the tag
 * "fragment_edit_name". icons and categories are parallel arrays: the length of categories sets
 * the item count, so icons needs at least as many entries.
 */
package com.bramerel.collagemaker.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.fragment.StickerNameDialog;

public class StickerCategoryAdapter extends RecyclerView.Adapter{

    private Context context;
    private String[] categories;
    private int[] icons;
    /**
     * Used only to show the category dialog.
     */
    private FragmentManager fragmentManager;

    public StickerCategoryAdapter(Context context, int[] icons, String[] categories, FragmentManager fragmentManager) {

        this.context = context;
        this.icons = icons;
        this.categories = categories;
        this.fragmentManager = fragmentManager;

    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_sticker_category_item,parent,false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryHolder categoryHolder = (CategoryHolder) holder;
        // Throws ArrayIndexOutOfBoundsException if icons is shorter than categories.
        categoryHolder.icon.setImageResource(icons[position]);
        categoryHolder.tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap; its arguments are set before show so the
                // dialog can read them when it is created.
                StickerNameDialog dialog = new StickerNameDialog();
                Bundle args = new Bundle();
                // The category is the entry captured at bind time for this row.
                args.putString("sticker_category",categories[position]);
                dialog.setArguments(args);
                dialog.show(fragmentManager, "fragment_edit_name");
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    /**
     * tab is the click target and icon shows the category image.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        private RelativeLayout tab;
        private ImageView icon;

        public CategoryHolder(View view) {
            super(view);
            tab = view.findViewById(R.id.category_tab);
            icon = view.findViewById(R.id.category_icon);

        }
    }
}
