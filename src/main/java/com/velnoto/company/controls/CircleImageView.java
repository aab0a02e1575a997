/*
 * Draws the image as a circle, the largest one that fits inside the padding. A BitmapShader fills
 * the circle, and its matrix scales the bitmap to cover the circle's square and centers it. onDraw
 * gets its Bitmap from getBitmap. That method returns a BitmapDrawable's own bitmap, or renders
 * any other drawable once into a bitmap that is reused while the drawable instance stays the same.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件：图片按居中裁剪填满控件，只显示控件中心的圆形区域
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws. Each onDraw gives it a new shader, and setScale resets the matrix
     * before the translation is added.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Cache for non-bitmap drawables, keyed on the drawable instance; a different drawable causes
     * a fresh render.
     */
    private Drawable cachedDrawable;
    private Bitmap cachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView.onDraw is not called, so scaleType and the image matrix have no effect; only
        // the circle is drawn.
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            return;
        }

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        float diameter = Math.min(contentWidth, contentHeight);
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;

        // 居中裁剪：按较大的缩放比例填满圆所在的正方形
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Centers the scaled bitmap on the square. A 200x100 bitmap in a 100px circle gets scale
        // max(0.5, 1) = 1, so dx = left - 50 and the middle 100px of its width fill the circle.
        float dx = left + (diameter - bitmap.getWidth() * scale) / 2f;
        float dy = top + (diameter - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);

        // CLAMP only affects pixels outside the bitmap, and the scale above keeps those outside
        // the circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        float radius = diameter / 2f;
        canvas.drawCircle(left + radius, top + radius, radius, bitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // 其他类型的图片绘制成位图，图片不变时重复使用
        if (drawable == cachedDrawable && cachedBitmap != null) {
            return cachedBitmap;
        }
        // A drawable with no intrinsic size is rendered at the view size. Before layout that size
        // is 0, so nothing is drawn.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are put back after rendering so ImageView's own sizing of the drawable is
        // left as it was.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
