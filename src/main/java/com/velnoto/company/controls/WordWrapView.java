/*
 * Lays out children in rows from left to right, starting a new row when the next child would pass
 * the available width. onMeasure and onLayout apply the same breaking rule: measure finds the
 * widest row and the total height, and layout places each child. Both skip GONE children and put
 * spacing between neighbours and between rows.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的容器：子控件从左到右排列，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {

    /** 子控件之间的水平、垂直间距（dp） */
    private static final int SPACING_DP = 8;

    /**
     * 8dp in pixels, truncated: at density 2.625 this is 21.
     */
    private int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child stays on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;      // 当前行已用宽度
        int lineHeight = 0;     // 当前行高度
        int totalHeight = 0;    // 之前各行的高度（含间距）
        int usedWidth = 0;      // 最宽一行的宽度
        boolean firstInLine = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The first child of a row never wraps, so a child wider than the limit gets a row of
            // its own. Example: with a limit of 300, spacing 24 and three 100px children, the row
            // grows to 100, then 224, then 348 > 300, so the third child starts a second row.
            if (!firstInLine && lineWidth + spacing + childWidth > maxLineWidth) {
                // 换行
                totalHeight += lineHeight + spacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (firstInLine ? 0 : spacing) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            firstInLine = false;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last row, which the loop never closes; with no visible children this stays 0.
        totalHeight += lineHeight;

        // EXACTLY takes the given width; otherwise the width is the widest row plus padding,
        // capped at the size for AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The break test uses the laid-out width minus padding, which gives the same rows as
        // onMeasure when the view receives the width it measured against.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean firstInLine = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (!firstInLine && x + spacing + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
                firstInLine = true;
            }
            if (!firstInLine) {
                x += spacing;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            firstInLine = false;
        }
    }
}
