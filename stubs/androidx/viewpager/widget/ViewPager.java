/*
 * Stand-in for the AndroidX ViewPager library's ViewPager: a ViewGroup that shows its adapter's
 * page at the current item, with the neighbouring pages laid out beside it. The page changes on
 * setCurrentItem and on a horizontal swipe (a fling, or a drag past a third of the width), and
 * every registered OnPageChangeListener is told about it.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Minimum fling speed, in dp per second, that turns a page. */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** A page the adapter has instantiated: its position and the key object it returned. */
    private static class ItemInfo {
        final int position;
        final Object object;

        ItemInfo(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
    private int mScrollState = SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mIsBeingDragged;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mItems.clear();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * The library's one-argument form animates only after the pager's first layout and jumps
     * before that. This stub always passes true, which here changes only the scroll-state
     * callbacks.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Shows the page at item. Asking for the page already shown changes nothing and tells no
     * listener.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = clampItem(item);
        if (item == mCurItem && !mItems.isEmpty()) {
            return;
        }
        // The library animates a smooth scroll and stays SETTLING until the animation ends. This
        // stub jumps to the page at once, so listeners get SETTLING and IDLE back to back and a
        // single onPageScrolled with offset 0.
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_SETTLING);
        }
        mCurItem = item;
        populate();
        scrollTo(item * getPageWidth(), 0);
        dispatchOnPageSelected(item);
        dispatchOnPageScrolled(item, 0f, 0);
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private int clampItem(int item) {
        int count = mAdapter.getCount();
        if (item >= count) {
            item = count - 1;
        }
        if (item < 0) {
            item = 0;
        }
        return item;
    }

    private int getPageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /** Keeps the current page and its two neighbours instantiated, and no other page. */
    private void populate() {
        // The library wraps these changes in the adapter's startUpdate and finishUpdate and marks
        // the current page with setPrimaryItem. This stub calls none of these, only
        // instantiateItem and destroyItem.
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = 0;
        int last = -1;
        if (count > 0) {
            mCurItem = clampItem(mCurItem);
            first = Math.max(0, mCurItem - 1);
            last = Math.min(count - 1, mCurItem + 1);
        }
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                mItems.add(new ItemInfo(position, mAdapter.instantiateItem(this, position)));
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * The library asks the adapter's getItemPosition about each page. This stub never does: it
     * keeps every page whose position is still below the count and drops only the rest.
     */
    private void dataSetChanged() {
        int oldItem = mCurItem;
        int count = mAdapter.getCount();
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position >= count) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        populate();
        if (count > 0 && mCurItem != oldItem) {
            scrollTo(mCurItem * getPageWidth(), 0);
            dispatchOnPageSelected(mCurItem);
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
            int position = ii != null ? ii.position : mCurItem;
            int left = getPaddingLeft() + position * pageWidth;
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!mIsBeingDragged) {
            scrollTo(mCurItem * pageWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mIsBeingDragged = false;
                trackMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMovement(ev);
                if (!mIsBeingDragged) {
                    startDragIfPastSlop(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                recycleVelocityTracker();
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPastSlop(ev);
                }
                if (mIsBeingDragged) {
                    dragBy(mLastX - ev.getX());
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    settleTo(pageAfterDrag(velocity, mDownX - ev.getX()));
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    settleTo(mCurItem);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void trackMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void startDragIfPastSlop(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mIsBeingDragged = true;
            mLastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    /** Moves the pages with the finger, no further than the neighbouring pages. */
    private void dragBy(float deltaX) {
        int pageWidth = getPageWidth();
        if (pageWidth <= 0) {
            return;
        }
        int min = Math.max(0, mCurItem - 1) * pageWidth;
        int max = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * pageWidth;
        int x = getScrollX() + Math.round(deltaX);
        x = Math.max(min, Math.min(max, x));
        scrollTo(x, 0);
        int position = x / pageWidth;
        int offsetPixels = x - position * pageWidth;
        dispatchOnPageScrolled(position, offsetPixels / (float) pageWidth, offsetPixels);
    }

    /** A fling turns one page in its direction; a slow drag turns one past a third of the width. */
    private int pageAfterDrag(float velocity, float movedX) {
        int pageWidth = getPageWidth();
        if (Math.abs(velocity) > mMinFlingVelocity && Math.abs(movedX) > mTouchSlop) {
            return velocity < 0 ? mCurItem + 1 : mCurItem - 1;
        }
        int offset = getScrollX() - mCurItem * pageWidth;
        if (pageWidth > 0 && Math.abs(offset) > pageWidth / 3) {
            return offset > 0 ? mCurItem + 1 : mCurItem - 1;
        }
        return mCurItem;
    }

    /**
     * A released drag also jumps straight to the target page here, where the library animates the
     * remaining distance.
     */
    private void settleTo(int item) {
        mIsBeingDragged = false;
        item = clampItem(item);
        setScrollState(SCROLL_STATE_SETTLING);
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        scrollTo(item * getPageWidth(), 0);
        if (changed) {
            dispatchOnPageSelected(item);
        }
        dispatchOnPageScrolled(item, 0f, 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private void dispatchOnPageSelected(int position) {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
            listener.onPageSelected(position);
        }
    }

    private void dispatchOnPageScrolled(int position, float offset, int offsetPixels) {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }
}
