/*
 * Turns pages on a timer by posting one delayed message to a main-thread Handler. While
 * isAutoScroll is set, each message moves one page and posts the next, so at most one is pending.
 * A touch pauses the loop and releasing restarts it with a full interval. Detaching drops the
 * pending message but keeps isAutoScroll, so reattaching resumes.
 */
package com.velnoto.company.controls.autoscrollview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页；
 * 循环（cycle）时最后一页之后回到第一页，否则停在最后一页。手指按住时暂停，松开后继续。
 */
public class AutoScrollViewPager extends ViewPager {

    /** 滑到边缘时不做特殊处理 */
    public static final int SLIDE_BORDER_MODE_NONE = 0;

    private static final int SCROLL_WHAT = 0;
    private static final long DEFAULT_INTERVAL = 5000;

    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean isCycle = true;
    private boolean isBorderAnimation = true;

    private boolean isAutoScroll = false;
    /**
     * Set only when a touch paused a running loop, so releasing a touch does not start scrolling
     * that was never started.
     */
    private boolean isStopByTouch = false;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                // The next message is posted even when scrollOnce did nothing, so the loop keeps
                // running with zero or one page.
                sendScrollMessage(interval);
            }
            return true;
        }
    });

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动翻页，第一次翻页在 interval 毫秒之后
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        // Calling this again while running resets the wait to a full interval instead of adding a
        // second loop.
        sendScrollMessage(interval);
    }

    private void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Removing pending messages first keeps at most one message in the queue.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    /**
     * 翻到下一页
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int totalCount = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page there is nothing to turn.
        if (totalCount <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        // Example with 3 pages while on page 2: nextItem 3 is past the end, so a cycling pager
        // goes to 0, and a non-cycling pager stays on page 2 while messages keep arriving.
        if (nextItem >= totalCount) {
            if (isCycle) {
                setCurrentItem(0, isBorderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    /**
     * 自动翻页的间隔（毫秒）
     */
    public void setInterval(long interval) {
        // Takes effect from the next posted message; a message already waiting keeps its old
        // delay.
        this.interval = interval;
    }

    /**
     * 滑到边缘时的处理方式
     */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * 自动翻页到最后一页之后是否回到第一页
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * 从最后一页回到第一页时是否带翻页动画
     */
    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 手指按下时暂停自动翻页
            if (isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开页面后不再翻页
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop that onDetachedFromWindow stopped by removing its message.
        if (isAutoScroll) {
            sendScrollMessage(interval);
        }
    }
}
