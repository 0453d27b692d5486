/*
 * Keeps a current value and an inclusive range, and draws one tick per degree, 10 dp apart, with
 * the current value at the centre. A drag is measured from where it began, against the value at
 * that moment, so rounding never builds up over many moves. The listener gets onScrollStart on
 * touch down, onScroll only when the value changes, and onScrollEnd on up or cancel.
 */
package com.bramerel.collagemaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler of degrees centred on the current value. Dragging right raises the value,
 * dragging left lowers it, within the range; each change is reported to the ScrollingListener.
 */
public class DegreeSeekBar extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int degrees);

        void onScrollEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private int currentDegrees;
    private int minDegrees;
    private int maxDegrees;
    private int dragStartDegrees;
    private float dragStartX;
    /**
     * Must be set before the first touch, since every touch branch calls it without a null check.
     */
    private ScrollingListener scrollingListener;

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpacing = 10 * density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setCurrentDegrees(int degrees) {
        // Not clamped to the range here; only drags clamp.
        currentDegrees = degrees;
        invalidate();
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        invalidate();
    }

    public void setScrollingListener(ScrollingListener listener) {
        scrollingListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float bottom = getHeight();
        float tickTop = bottom * 0.6f;
        // Every degree in the range is drawn, including ticks beyond the view's edges; the range
        // is 0 to 0 until setDegreeRange is called.
        for (int degrees = minDegrees; degrees <= maxDegrees; degrees++) {
            float x = centerX + (degrees - currentDegrees) * tickSpacing;
            // Every fifth degree gets a longer tick that starts at 45% of the height instead of
            // 60%.
            boolean major = degrees % 5 == 0;
            canvas.drawLine(x, major ? bottom * 0.45f : tickTop, x, bottom, paint);
            // Labels every 15th degree, skipping those within 3 of the current value so they do
            // not collide with the centre label.
            if (degrees % 15 == 0 && Math.abs(degrees - currentDegrees) > 3) {
                canvas.drawText(String.valueOf(degrees), x, bottom * 0.4f, paint);
            }
        }
        canvas.drawText(currentDegrees + "°", centerX, bottom * 0.4f, paint);
        // A bar three stroke widths wide marks the centre.
        canvas.drawRect(centerX - paint.getStrokeWidth() * 1.5f, tickTop * 0.7f,
                centerX + paint.getStrokeWidth() * 1.5f, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getX();
                dragStartDegrees = currentDegrees;
                scrollingListener.onScrollStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: at density 3, tickSpacing is 30 px; a drag begun at 20 degrees that
                // moves 95 px right gives round(3.17) = 3, so 23.
                int degrees = dragStartDegrees + Math.round((event.getX() - dragStartX) / tickSpacing);
                degrees = Math.max(minDegrees, Math.min(maxDegrees, degrees));
                if (degrees != currentDegrees) {
                    setCurrentDegrees(degrees);
                    scrollingListener.onScroll(degrees);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollingListener.onScrollEnd();
                break;
        }
        return true;
    }
}
