/*
 * The constructor styles a stroke paint and starts an asynchronous Picasso load of the URL into
 * the view. onDraw paints the border over the image while borderVisible holds, and the controller
 * methods flip it and redraw. Touches move the view by translation, so its layout position never
 * changes.
 */
package com.bramerel.collagemaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.itechsa.photocollagemaker.editor.stickers.filters.R;
import com.squareup.picasso.Picasso;

/**
 * A sticker loaded from its URL, framed by a border until hidden, that the user drags into place.
 */
public class StickerView extends ImageView implements StickerController {

    private final Paint borderPaint = new Paint();
    private boolean borderVisible = true;
    private float touchOffsetX;
    private float touchOffsetY;

    public StickerView(Context context, String url) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px at density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The image arrives asynchronously, so at first the view may draw only its border.
        Picasso.get().load(url).into(this);
    }

    @Override
    public void hideBorder() {
        borderVisible = false;
        invalidate();
    }

    @Override
    public void showBorder() {
        borderVisible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            // A stroke is centred on the rectangle's edge, so insetting by half the width keeps
            // the whole line inside the view.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The gap between translation and raw screen position is kept so that the sticker does
            // not jump to the finger. Raw coordinates do not shift as the view itself moves.
            touchOffsetX = getTranslationX() - event.getRawX();
            touchOffsetY = getTranslationY() - event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setTranslationX(event.getRawX() + touchOffsetX);
            setTranslationY(event.getRawY() + touchOffsetY);
        }
        // Returning true claims the gesture, so the later MOVE events reach this view.
        return true;
    }
}
