/*
 * Rounds the view's corners by clipping. Each setter converts a dp radius to pixels and requests a
 * redraw. When any radius is positive, onDraw clips the canvas to a rounded rectangle the size of
 * the view before ImageView draws into it.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以分别设置四个圆角（单位 dp）的 ImageView
 */
public class NiceImageView extends ImageView {

    /**
     * The radii below are kept in pixels; 0 means a square corner.
     */
    private float density;
    private float cornerTopLeftRadius;
    private float cornerTopRightRadius;
    private float cornerBottomLeftRadius;
    private float cornerBottomRightRadius;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCornerTopLeftRadius(int cornerTopLeftRadius) {
        // Example: 8dp at density 3 is stored as 24px.
        this.cornerTopLeftRadius = cornerTopLeftRadius * density;
        invalidate();
    }

    public void setCornerTopRightRadius(int cornerTopRightRadius) {
        this.cornerTopRightRadius = cornerTopRightRadius * density;
        invalidate();
    }

    public void setCornerBottomLeftRadius(int cornerBottomLeftRadius) {
        this.cornerBottomLeftRadius = cornerBottomLeftRadius * density;
        invalidate();
    }

    public void setCornerBottomRightRadius(int cornerBottomRightRadius) {
        this.cornerBottomRightRadius = cornerBottomRightRadius * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerTopLeftRadius > 0 || cornerTopRightRadius > 0 || cornerBottomLeftRadius > 0
                || cornerBottomRightRadius > 0) {
            // The clip covers the whole view, including padding, so the corners round the view's
            // outer edge.
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            // The path expects x/y radius pairs clockwise from top-left, so bottom-right comes
            // before bottom-left.
            clipPath.addRoundRect(clipRect, new float[]{
                    cornerTopLeftRadius, cornerTopLeftRadius,
                    cornerTopRightRadius, cornerTopRightRadius,
                    cornerBottomRightRadius, cornerBottomRightRadius,
                    cornerBottomLeftRadius, cornerBottomLeftRadius}, Path.Direction.CW);
            // save and restoreToCount keep the clip from affecting anything drawn after onDraw.
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }
}
