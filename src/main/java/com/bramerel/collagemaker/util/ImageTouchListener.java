/*
 * On ACTION_DOWN it stores the gap between the view's position and the raw touch point. Each
 * ACTION_MOVE places the view at the touch point plus that gap, clamped to the parent's bounds on
 * each axis.
 */
package com.bramerel.collagemaker.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view with the finger, keeping it inside its parent. Each view needs its own
 * instance, since the offset of the current drag is kept here.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private float offsetX, offsetY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                // Example: in a parent 500 wide with a view 200 wide, a finger at raw x 450 with
                // offset -100 gives 350, clamped to 300.
                view.setX(clamp(event.getRawX() + offsetX, parent.getWidth() - view.getWidth()));
                view.setY(clamp(event.getRawY() + offsetY, parent.getHeight() - view.getHeight()));
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Keeps a position between 0 and max; 0 wins when the view is larger than its parent.
     */
    private static float clamp(float position, int max) {
        return Math.max(0, Math.min(position, max));
    }
}
