/*
 * Stand-in for com.android.colorpicker.ColorPickerDialog (AOSP's colour picker library): not served
 * by any registry; written from this app's callers. A platform dialog that shows a title and
 * colour swatches in columns; a tap reports the colour to the listener set at that time and
 * closes the dialog.
 */
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {

    private int titleResId;
    private int[] colors;
    private int selectedColor;
    private int columns;
    private int size;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * @param size how many of the colours are shown
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        this.titleResId = titleResId;
        this.colors = colors;
        this.selectedColor = selectedColor;
        this.columns = columns;
        this.size = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(columns);
        float density = getResources().getDisplayMetrics().density;
        int swatchSize = Math.round(48 * density);
        int margin = Math.round(8 * density);
        grid.setPadding(margin, margin, margin, margin);
        ColorPickerSwatch.OnColorSelectedListener tapListener = new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // This calls the listener with no null check, unlike the library's dialog, which
                // skips a missing listener before dismissing.
                listener.onColorSelected(color);
                dismiss();
            }
        };
        // Here size counts the swatches, so it must not exceed colors.length; in the library, size
        // picks large or small swatches and every colour is shown.
        for (int i = 0; i < size; i++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatchSize;
            params.height = swatchSize;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor,
                    tapListener), params);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(titleResId).setView(grid).create();
    }
}
