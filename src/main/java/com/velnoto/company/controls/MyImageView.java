/*
 * Plain ImageView subclass: all three constructors only pass their arguments to ImageView, so it
 * draws and behaves exactly like an ImageView.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册封面图片控件
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
