/*
 * Differs from TextEditView only by starting with wrap-content RelativeLayout params, so code that
 * casts its params to RelativeLayout.LayoutParams can change them directly.
 */
package com.bramerel.collagemaker.text;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The text box that CollageActivity adds to its collage layout (a RelativeLayout): it comes with
 * RelativeLayout params, which the activity then sizes and places.
 */
public class EditableTextView extends TextEditView {

    public EditableTextView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
