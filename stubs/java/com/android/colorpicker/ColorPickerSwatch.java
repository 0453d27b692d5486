/*
 * Stand-in for com.android.colorpicker.ColorPickerSwatch (AOSP's colour picker library): not served
 * by any registry; written from this app's callers. One round colour swatch that reports its
 * colour when tapped.
 */
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorPickerSwatch extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerSwatch(Context context, final int color, boolean checked,
            final OnColorSelectedListener listener) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(Math.round(3 * getResources().getDisplayMetrics().density),
                checked ? Color.DKGRAY : Color.LTGRAY);
        setBackground(circle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorSelected(color);
            }
        });
    }
}
