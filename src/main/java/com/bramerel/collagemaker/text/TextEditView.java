/*
 * Stacks an Edit button above a centred EditText in a vertical LinearLayout, framed by a stroke
 * one density pixel wide. The view's context must be a CollageActivity: the button focuses the
 * text and calls selectTextEditView, and loss of focus calls clearTextTabs. hideEditControls and
 * showEditControls remove and restore the button, the cursor and the frame together.
 */
package com.bramerel.collagemaker.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.bramerel.collagemaker.activity.CollageActivity;

/**
 * A text box on the collage: an editable text inside an editing frame, with an edit button that
 * selects the box in CollageActivity. Leaving the text closes the activity's text tabs.
 */
public class TextEditView extends LinearLayout {

    private final EditText editText;
    private final TextView editButton;
    /**
     * Kept in a field so that showEditControls can put the same frame back after hideEditControls
     * cleared the background.
     */
    private final GradientDrawable editFrame = new GradientDrawable();

    public TextEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        float density = getResources().getDisplayMetrics().density;
        editFrame.setStroke(Math.round(density), primary);
        setBackground(editFrame);

        editText = new EditText(context);
        // Removing the EditText's own background leaves only the frame around the text.
        editText.setBackground(null);
        editText.setGravity(Gravity.CENTER);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only loss of focus acts. The cast below needs the view's context to be a
                // CollageActivity, or it throws ClassCastException.
                if (!hasFocus) {
                    ((CollageActivity) getContext()).clearTextTabs();
                }
            }
        });

        editButton = new TextView(context);
        editButton.setText("Edit");
        editButton.setTextColor(Color.WHITE);
        int padding = Math.round(6 * density);
        editButton.setPadding(padding, 0, padding, 0);
        editButton.setBackgroundColor(primary);
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing first means the text already holds focus when selectTextEditView runs.
                editText.requestFocus();
                ((CollageActivity) getContext()).selectTextEditView(TextEditView.this);
            }
        });
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        addView(editButton, buttonParams);
        // Height 0 with weight 1 gives the text all the height left after the button.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void hideEditControls() {
        // INVISIBLE rather than GONE keeps the button's space, so the text does not shift when the
        // controls hide.
        editButton.setVisibility(INVISIBLE);
        editText.setCursorVisible(false);
        setBackground(null);
    }

    public void showEditControls() {
        editButton.setVisibility(VISIBLE);
        editText.setCursorVisible(true);
        setBackground(editFrame);
    }

    /**
     * Greys the button of the view passed in, which need not be this one; clearPressedEditButton
     * resets only this view's own button.
     */
    public void setPressedEditButton(TextEditView textEditView) {
        textEditView.editButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
    }

    public void clearPressedEditButton() {
        editButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    public void setTextSize(int size) {
        // The int size is taken in scaled pixels, the TextView default unit.
        editText.setTextSize(size);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }
}
