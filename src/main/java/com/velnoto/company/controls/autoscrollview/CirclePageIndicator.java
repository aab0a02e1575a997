/*
 * Draws one outlined, inner-filled dot per page of a bound ViewPager, plus a solid dot over the
 * current page. setViewPager registers the view as the pager's page-change listener. The three
 * callbacks update currentPage, snapPage, pageOffset and scrollState, and onDraw repaints from
 * those fields. onMeasure sizes the view from the page count, radius and stroke width along the
 * axis chosen by orientation. The page count is read from the pager's adapter on every call, so it
 * is zero until a pager with an adapter is bound.
 */
package com.velnoto.company.controls.autoscrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnoto.company.R;

/**
 * ViewPager 的圆点指示器：每页一个空心圆点，当前页为实心圆点。
 * 半径和描边宽度的单位为 dp；snap 为 true 时当前页圆点在翻页完成后跳到新页，
 * 为 false 时随手指滑动移动。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Fills the inside of every page dot, within the stroke ring.
     */
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outlines every page dot; onDraw and both measure methods also read its stroke width.
     */
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the current-page dot last, so it covers the page dot beneath it.
     */
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    /**
     * Pixels per dp, used to convert the dp arguments of setRadius and setStrokeWidth.
     */
    private float density;
    /**
     * Dot radius in pixels; the default is 3dp, so 6px at density 2.
     */
    private float radius;
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean snap = false;

    /**
     * currentPage and pageOffset follow the pager's scroll continuously, while snapPage changes
     * only in onPageSelected; onDraw reads snapPage when snap is true.
     */
    private int currentPage;
    private int snapPage;
    private float pageOffset;
    /**
     * Last state from onPageScrollStateChanged, which onPageSelected checks.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;

        paintPageFill.setStyle(Paint.Style.FILL);
        paintPageFill.setColor(context.getResources().getColor(R.color.control_indicator_page));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(context.getResources().getColor(R.color.control_indicator_stroke));
        paintStroke.setStrokeWidth(density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(context.getResources().getColor(R.color.control_indicator_fill));
    }

    /**
     * 绑定 ViewPager，页数取自它的适配器
     */
    public void setViewPager(ViewPager viewPager) {
        // A different pager is registered only once, and repeating the call with the same pager
        // adds no second listener; the page fields below are resynced either way.
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            viewPager.addOnPageChangeListener(this);
        }
        // Starts the filled dot exactly on the pager's current item, with no partial offset.
        currentPage = viewPager.getCurrentItem();
        snapPage = currentPage;
        pageOffset = 0;
        // The page count changes the measured long size, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 圆点半径（dp）
     */
    public void setRadius(float radius) {
        this.radius = radius * density;
        requestLayout();
        invalidate();
    }

    /**
     * 圆点排列方向：LinearLayout.HORIZONTAL 或 LinearLayout.VERTICAL
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
        invalidate();
    }

    /**
     * 圆点描边宽度（dp）
     */
    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth * density);
        invalidate();
    }

    /**
     * 当前页圆点是否只在翻页完成后跳到新页
     */
    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    /**
     * Returns zero with no pager or no adapter, and onDraw then draws nothing.
     */
    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // The long axis is the one the dots are laid along and the short axis is across it, so one
        // calculation serves both orientations.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortSize;
        int shortPaddingBefore;
        int shortPaddingAfter;
        if (orientation == LinearLayout.HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortSize = getHeight();
            shortPaddingBefore = getPaddingTop();
            shortPaddingAfter = getPaddingBottom();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortSize = getWidth();
            shortPaddingBefore = getPaddingLeft();
            shortPaddingAfter = getPaddingRight();
        }

        // 圆点间距为 3 倍半径（圆点之间空一个半径），整组居中
        float threeRadius = radius * 3;
        // Centre of the padded content area on the short axis; every dot is drawn on this line.
        float shortOffset = shortPaddingBefore + (shortSize - shortPaddingBefore - shortPaddingAfter) / 2.0f;
        float available = longSize - longPaddingBefore - longPaddingAfter;
        // The dot group spans count*2r plus (count-1)*r gaps, which is r*(3*count-1). For example,
        // r=6 and count=4 give 66px; with 10px leading padding and 200px available, longOffset =
        // 10 + (200-66)/2 = 77.
        float longOffset = longPaddingBefore + (available - radius * (3 * count - 1)) / 2.0f;

        // Shrinks the fill by half the stroke width so it stays inside the ring, e.g. r=6 and
        // stroke 2 give 5; it is skipped once the stroke covers the whole dot.
        float pageFillRadius = radius - paintStroke.getStrokeWidth() / 2.0f;
        for (int i = 0; i < count; i++) {
            // Dot i's centre is one radius past its slot start. With longOffset 77 and r=6, the
            // centres fall at 83, 101, 119 and so on.
            float drawLong = longOffset + i * threeRadius + radius;
            float dX = orientation == LinearLayout.HORIZONTAL ? drawLong : shortOffset;
            float dY = orientation == LinearLayout.HORIZONTAL ? shortOffset : drawLong;
            if (pageFillRadius > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, paintPageFill);
            }
            if (paintStroke.getStrokeWidth() > 0) {
                canvas.drawCircle(dX, dY, radius, paintStroke);
            }
        }

        // 当前页
        float cx = (snap ? snapPage : currentPage) * threeRadius;
        if (!snap) {
            cx += pageOffset * threeRadius;
        }
        float drawLong = longOffset + cx + radius;
        float dX = orientation == LinearLayout.HORIZONTAL ? drawLong : shortOffset;
        float dY = orientation == LinearLayout.HORIZONTAL ? shortOffset : drawLong;
        canvas.drawCircle(dX, dY, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is measured as the long axis when horizontal and as the short axis when
        // vertical.
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    private int measureLong(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int count = getPageCount();
        int padding = orientation == LinearLayout.HORIZONTAL ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        // Desired length is padding plus r*(3*count-1), two stroke widths and one pixel, truncated
        // to int. For example, count 4, r=6, stroke 2 and no padding give 48 + 18 + 4 + 1 = 71.
        int result = (int) (padding + count * 2 * radius + (count - 1) * radius
                + 2 * paintStroke.getStrokeWidth() + 1);
        // AT_MOST caps the desired size at the parent's limit; UNSPECIFIED keeps it as computed.
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureShort(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int padding = orientation == LinearLayout.HORIZONTAL ? getPaddingTop() + getPaddingBottom()
                : getPaddingLeft() + getPaddingRight();
        // One dot diameter plus two stroke widths, padding and one pixel, e.g. r=6 and stroke 2
        // give 17 plus padding.
        int result = (int) (2 * radius + 2 * paintStroke.getStrokeWidth() + padding + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the leading edge and positionOffset is the fraction, from 0 to
        // 1, toward the next page; onDraw uses both when snap is off.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection during a drag or settle is ignored because onPageScrolled
        // already moves the dot; with snap, or when the pager is idle, both page fields jump to
        // the new page.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            snapPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
