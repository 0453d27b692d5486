/*
 * Stand-in for com.screen.capture.util.ScreenCapture: not served by any registry. It draws a view
 * as it looks now into a bitmap of the view's size.
 */
package com.screen.capture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenCapture {

    private final View view;

    public ScreenCapture(Context context, View view) {
        this.view = view;
    }

    public Bitmap capture() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
