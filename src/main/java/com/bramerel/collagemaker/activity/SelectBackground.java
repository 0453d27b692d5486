/*
 * Screen whose one button opens the background list, with an ad from BackgroundAdHelper shown on
 * some taps.
 */
package com.bramerel.collagemaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.ads.BackgroundAdHelper;

public class SelectBackground extends AppCompatActivity {

    /**
     * Counts taps on addBg, and an ad shows when it reads 2 before the increment. From 0, ads come
     * on the third, fifth and seventh tap, and so on. It is an instance field, so a new activity
     * starts again at 0.
     */
    private int adCount = 0;
    private BackgroundAdHelper mBackgroundAdHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);
        mBackgroundAdHelper = new BackgroundAdHelper(this);

        ImageButton addBg = findViewById(R.id.addBg);
        addBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectBackground.this, BackgroundListActivity.class));
                if (adCount == 2) {
                    mBackgroundAdHelper.showAd();
                    adCount = 0;
                }
                adCount++;
            }
        });
    }
}
