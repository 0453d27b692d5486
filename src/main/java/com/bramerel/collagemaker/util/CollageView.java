/*
 * Adds nothing to ImageView; the two-argument constructor lets layouts inflate it from XML with
 * their attributes.
 */
package com.bramerel.collagemaker.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the custom collage screen; ImageTouchListener drags it.
 */
public class CollageView extends ImageView {

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
