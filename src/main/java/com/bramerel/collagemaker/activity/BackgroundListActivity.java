/*
 * Lists sixteen bundled background drawables in a two-column grid, handing their resource ids to
 * BackgroundAdapter, which builds each cell. The array's order is the order the grid shows.
 */
package com.bramerel.collagemaker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.adapter.BackgroundAdapter;

public class BackgroundListActivity extends AppCompatActivity {
    /**
     * Resource ids in display order. With two columns, posterbg1 and posterbg2 form the first row
     * and posterbg15 and posterbg16 the eighth and last.
     */
    private int[] backgroundIds = {R.drawable.posterbg1,
            R.drawable.posterbg2, R.drawable.posterbg3, R.drawable.posterbg4,
            R.drawable.posterbg5, R.drawable.posterbg6, R.drawable.posterbg7,
            R.drawable.posterbg8, R.drawable.posterbg9, R.drawable.posterbg10,
            R.drawable.posterbg11, R.drawable.posterbg12, R.drawable.posterbg13,
            R.drawable.posterbg14, R.drawable.posterbg15, R.drawable.posterbg16};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_list);
        RecyclerView bgRecyclerView = findViewById(R.id.recycler_view);
        // A span count of 2 gives two cells per row; the row count follows from the array length,
        // so 16 ids give 8 rows.
        bgRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, this.backgroundIds);
        bgRecyclerView.setAdapter(backgroundAdapter);
    }
}
