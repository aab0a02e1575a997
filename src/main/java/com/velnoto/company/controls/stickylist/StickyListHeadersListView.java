/*
 * Draws a letter title pinned at the top of a ListView whose adapter is a StickyListAdapter, on
 * top of the normal child drawing. Each dispatchDraw finds the first data row under the pin line,
 * asks the adapter for that row's header view, and measures and lays it out by hand. It then
 * shifts the title up when the next group's first row reaches it. The three setters change flags
 * that dispatchDraw reads and then redraw. setSelection turns adapter positions into list
 * positions by adding the number of header views.
 */
package com.velnoto.company.controls.stickylist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的列表：使用 StickyListAdapter 时，列表顶部始终显示当前第一行所在分组的字母标题，
 * 下一组滚上来时把它推出去。setSelection 的位置为适配器中的位置（不含 addHeaderView 加入的头部）。
 */
public class StickyListHeadersListView extends ListView {

    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;
    private int stickyHeaderTopOffset = 0;

    /**
     * Reused across draws: it is passed back to getHeaderView as the convertView, so it is
     * inflated only once.
     */
    private View stickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 列表内容是否绘制在悬停标题下面；为 false 时悬停标题所占区域不绘制列表内容
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    /**
     * 是否悬停分组标题
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        invalidate();
    }

    /**
     * 悬停标题距列表顶部的距离（px）
     */
    public void setStickyHeaderTopOffset(int stickyHeaderTopOffset) {
        this.stickyHeaderTopOffset = stickyHeaderTopOffset;
        invalidate();
    }

    /**
     * 滚动到适配器中的 position 行（跳过 addHeaderView 加入的头部）
     */
    @Override
    public void setSelection(int position) {
        // E.g. with one header view added, setSelection(5) selects list position 6, which is
        // adapter row 5.
        super.setSelection(position + getHeaderViewsCount());
    }

    private StickyListAdapter getStickyAdapter() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter in a HeaderViewListAdapter once header or footer views exist,
        // so it is unwrapped before the type check.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof StickyListAdapter ? (StickyListAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        StickyListAdapter adapter = getStickyAdapter();
        // Without sticking, without a StickyListAdapter, or without rows, the list draws as usual.
        if (!areHeadersSticky || adapter == null || adapter.getCount() == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // The pin line, where the top of the sticky title sits.
        int stickyTop = getPaddingTop() + stickyHeaderTopOffset;
        int headerCount = getHeaderViewsCount();
        int firstVisible = getFirstVisiblePosition();

        // 找到悬停标题位置下的第一行数据
        int childIndex = -1;
        int position = -1;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows list position firstVisible + i. Subtracting the header views gives the
            // adapter row, and rows outside 0..count-1 are header or footer views, which are
            // skipped.
            int p = firstVisible + i - headerCount;
            if (p < 0 || p >= adapter.getCount()) {
                continue;
            }
            if (getChildAt(i).getBottom() > stickyTop) {
                childIndex = i;
                position = p;
                break;
            }
        }
        // 还没有数据行滚到顶部（列表头部可见）时，各行自己的标题已经可见
        if (childIndex < 0 || getChildAt(childIndex).getTop() > stickyTop) {
            super.dispatchDraw(canvas);
            return;
        }

        stickyHeader = adapter.getHeaderView(position, stickyHeader, this);
        // Width is fixed to the content width inside the padding and height is left free, so the
        // header takes its natural height. It is laid out at the origin because drawing translates
        // the canvas.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        stickyHeader.measure(widthSpec, heightSpec);
        int headerHeight = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), headerHeight);

        // 下一组的第一行顶到悬停标题时，把标题向上推
        int offset = 0;
        int nextIndex = childIndex + 1;
        // Only a row of a different group pushes the title. E.g. stickyTop 0, headerHeight 40 and
        // the next group's top at 25 give offset -15, so the title's bottom meets that row at 25.
        if (nextIndex < getChildCount() && position + 1 < adapter.getCount()
                && !adapter.getHeaderLetter(position + 1).equals(adapter.getHeaderLetter(position))) {
            int nextTop = getChildAt(nextIndex).getTop();
            if (nextTop < stickyTop + headerHeight) {
                offset = nextTop - (stickyTop + headerHeight);
            }
        }

        if (drawingListUnderStickyHeader) {
            super.dispatchDraw(canvas);
        } else {
            int saveCount = canvas.save();
            // Keeps list content out of the band the title covers, and this band moves up with a
            // pushed title.
            canvas.clipRect(0, stickyTop + headerHeight + offset, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }

        int saveCount = canvas.save();
        // Clipping from the pin line down hides any part of a pushed title that moves above the
        // line, for example over the top padding.
        canvas.clipRect(0, stickyTop, getWidth(), getHeight());
        canvas.translate(getPaddingLeft(), stickyTop + offset);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
