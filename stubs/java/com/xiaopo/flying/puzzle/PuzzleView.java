/*
 * Stand-in for PuzzleView of the puzzle view library (package com.xiaopo.flying.puzzle): not
 * served by any registry; written from the app's calls, with the library's own names.
 */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PuzzleLayout over the whole view: the n-th added photo fills the n-th area,
 * centre-cropped, inset by the piece padding and rounded by the piece radian. A touch selects the
 * piece under it and a drag moves its photo; flips, rotation and replace act on the selected piece.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PuzzleLayout puzzleLayout;
    private PuzzlePiece selectedPiece;
    private OnPieceSelectedListener onPieceSelectedListener;
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private int lineSize = 4;
    private int lineColor = Color.DKGRAY;
    private int selectedLineColor = Color.BLUE;
    private float piecePadding;
    private float pieceRadian;
    private float lastX;
    private float lastY;

    public PuzzleView(Context context) {
        super(context);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the layout with no pieces yet. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        selectedPiece = null;
        invalidate();
    }

    /** Puts the photo into the next empty area. */
    public void addPiece(Bitmap bitmap) {
        // Adding more photos than the layout has areas throws here, from getArea, whereas the
        // library's PuzzleView logs the overflow and skips the photo.
        pieces.add(new PuzzlePiece(bitmap, puzzleLayout.getArea(pieces.size())));
        invalidate();
    }

    /** Puts the photo into the selected piece's area, centre-cropped afresh. */
    public void replace(Bitmap bitmap) {
        // With no piece selected this stub throws a NullPointerException, whereas the library's
        // PuzzleView returns without change; the flips and rotate behave the same way through
        // turnSelectedPiece.
        selectedPiece.bitmap = bitmap;
        selectedPiece.matrix.reset();
        invalidate();
    }

    public void flipHorizontally() {
        turnSelectedPiece(-1, 1, 0);
    }

    public void flipVertically() {
        turnSelectedPiece(1, -1, 0);
    }

    public void rotate(float degrees) {
        turnSelectedPiece(1, 1, degrees);
    }

    public void clearHandling() {
        selectedPiece = null;
        invalidate();
    }

    /** True while a piece is selected. */
    public boolean getSelectedPiece() {
        return selectedPiece != null;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        invalidate();
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    public void setSelectedLineColor(int selectedLineColor) {
        this.selectedLineColor = selectedLineColor;
        invalidate();
    }

    /** This stand-in draws no handle bars. */
    public void setHandleBarColor(int handleBarColor) {
    }

    /** This stand-in does not animate. */
    public void setAnimateDuration(int duration) {
    }

    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        CornerPathEffect corners = pieceRadian > 0 ? new CornerPathEffect(pieceRadian) : null;
        paint.setPathEffect(corners);
        paint.setStyle(Paint.Style.FILL);
        for (PuzzlePiece piece : pieces) {
            BitmapShader shader = new BitmapShader(piece.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(imageMatrix(piece));
            paint.setShader(shader);
            canvas.drawPath(areaPath(piece.area, piecePadding), paint);
        }
        paint.setShader(null);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineSize);
        paint.setColor(lineColor);
        if (needDrawLine) {
            for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
                drawInnerEdges(canvas, puzzleLayout.getArea(i));
            }
        }
        if (needDrawOuterLine) {
            float half = lineSize / 2f;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        }
        if (selectedPiece != null) {
            paint.setPathEffect(corners);
            paint.setColor(selectedLineColor);
            canvas.drawPath(areaPath(selectedPiece.area, piecePadding), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        // Only a press and a one-finger drag act here, whereas the library's PuzzleView also zooms
        // a photo with two fingers and lets the lines between areas be dragged to resize them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedPiece = pieceAt(event.getX() / getWidth(), event.getY() / getHeight());
                if (selectedPiece != null && onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceSelected(selectedPiece, pieces.indexOf(selectedPiece));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedPiece != null) {
                    selectedPiece.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** Flips and turns the selected piece's photo as shown, about its shown centre. */
    private void turnSelectedPiece(float scaleX, float scaleY, float degrees) {
        RectF bounds = areaBounds(selectedPiece.area);
        float[] centre = {bounds.centerX(), bounds.centerY()};
        selectedPiece.matrix.mapPoints(centre);
        selectedPiece.matrix.postScale(scaleX, scaleY, centre[0], centre[1]);
        selectedPiece.matrix.postRotate(degrees, centre[0], centre[1]);
        invalidate();
    }

    /** Maps the photo centre-cropped onto its area's bounds, then applies the user's changes. */
    private Matrix imageMatrix(PuzzlePiece piece) {
        RectF bounds = areaBounds(piece.area);
        int width = piece.bitmap.getWidth();
        int height = piece.bitmap.getHeight();
        float scale = Math.max(bounds.width() / width, bounds.height() / height);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - width * scale / 2, bounds.centerY() - height * scale / 2);
        matrix.postConcat(piece.matrix);
        return matrix;
    }

    private RectF areaBounds(float[] area) {
        float x = area[0] * getWidth(), y = area[1] * getHeight();
        RectF bounds = new RectF(x, y, x, y);
        for (int i = 2; i < area.length; i += 2) {
            bounds.union(area[i] * getWidth(), area[i + 1] * getHeight());
        }
        return bounds;
    }

    /** The area's outline in view coordinates, each edge moved inward by inset. */
    private Path areaPath(float[] area, float inset) {
        int n = area.length / 2;
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            int p = (i + n - 1) % n;
            int q = (i + 1) % n;
            float ax = area[2 * p] * getWidth(), ay = area[2 * p + 1] * getHeight();
            float bx = area[2 * i] * getWidth(), by = area[2 * i + 1] * getHeight();
            float cx = area[2 * q] * getWidth(), cy = area[2 * q + 1] * getHeight();
            float d1x = bx - ax, d1y = by - ay, d2x = cx - bx, d2y = cy - by;
            float l1 = (float) Math.hypot(d1x, d1y), l2 = (float) Math.hypot(d2x, d2y);
            // Inward normals are (-dy, dx) for a clockwise polygon on screen; the corner is where
            // the two moved edges meet.
            float o1x = ax - d1y / l1 * inset, o1y = ay + d1x / l1 * inset;
            float o2x = bx - d2y / l2 * inset, o2y = by + d2x / l2 * inset;
            float t = ((o2x - o1x) * d2y - (o2y - o1y) * d2x) / (d1x * d2y - d1y * d2x);
            if (i == 0) {
                path.moveTo(o1x + t * d1x, o1y + t * d1y);
            } else {
                path.lineTo(o1x + t * d1x, o1y + t * d1y);
            }
        }
        path.close();
        return path;
    }

    /** Strokes the edges of the area that do not lie on the view's border. */
    private void drawInnerEdges(Canvas canvas, float[] area) {
        int n = area.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float x1 = area[2 * i], y1 = area[2 * i + 1], x2 = area[2 * j], y2 = area[2 * j + 1];
            boolean onBorder = (x1 == x2 && (x1 == 0 || x1 == 1)) || (y1 == y2 && (y1 == 0 || y1 == 1));
            if (!onBorder) {
                canvas.drawLine(x1 * getWidth(), y1 * getHeight(), x2 * getWidth(), y2 * getHeight(), paint);
            }
        }
    }

    /** The piece whose area holds the point given in unit coordinates, or null. */
    private PuzzlePiece pieceAt(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            float[] area = piece.area;
            int n = area.length / 2;
            boolean inside = true;
            for (int i = 0; i < n && inside; i++) {
                int j = (i + 1) % n;
                float dx = area[2 * j] - area[2 * i], dy = area[2 * j + 1] - area[2 * i + 1];
                inside = dx * (y - area[2 * i + 1]) - dy * (x - area[2 * i]) >= 0;
            }
            if (inside) {
                return piece;
            }
        }
        return null;
    }
}
