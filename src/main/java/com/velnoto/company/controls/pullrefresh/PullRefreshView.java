/*
 * A vertical LinearLayout that inserts the header as its first child, with a negative top margin
 * equal to the header's height so it sits out of view. onInterceptTouchEvent claims a downward
 * drag once it passes the touch slop while the content cannot scroll up. onTouchEvent then moves
 * the header's margin by half the finger distance and flips the release state at the header
 * height. On lift, it either locks the header fully open, shows the refreshing state and calls the
 * listener, or hides the header again. While refreshing, touches go to the children until
 * finishRefresh.
 */
package com.velnoto.company.controls.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容（布局中的子控件）滚动到顶部后继续下拉，显示 PullRefreshElasticImp 下拉头，
 * 下拉足够距离后松开即开始刷新并通知 RefreshListener，刷新完成后由页面调用 finishRefresh 收起下拉头。
 */
public class PullRefreshView extends LinearLayout {

    /**
     * 刷新监听
     */
    public interface RefreshListener {
        void onRefresh(PullRefreshView view);
    }

    /** 手指移动距离与下拉头移动距离的比例 */
    private static final float RATIO = 2f;

    private RefreshListener refreshListener;
    private PullRefreshElasticImp pullDownElastic;
    private View elasticView;
    /**
     * Measured once in setPullDownElastic; used for both the hidden margin and the release
     * threshold.
     */
    private int elasticHeight;

    private final int touchSlop;
    private float startY;
    private boolean isReleaseToRefresh;
    private boolean isRefreshing;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 设置下拉头，放在内容上方，平时隐藏
     */
    public void setPullDownElastic(PullRefreshElasticImp pullDownElastic) {
        // Replacing the header removes the previous one first, so only one header child exists.
        if (elasticView != null) {
            removeView(elasticView);
        }
        this.pullDownElastic = pullDownElastic;
        elasticView = pullDownElastic.getElasticLayout();
        elasticHeight = pullDownElastic.getElasticHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, elasticHeight);
        // A negative margin of the full height places the header just above the visible area.
        params.topMargin = -elasticHeight;
        addView(elasticView, 0, params);
    }

    /**
     * 刷新完成，收起下拉头
     */
    public void finishRefresh() {
        isRefreshing = false;
        isReleaseToRefresh = false;
        if (pullDownElastic != null) {
            pullDownElastic.showPullDown();
            setElasticTopMargin(-elasticHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a header, or during a refresh, every gesture goes to the children.
        if (pullDownElastic == null || isRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向下拉且内容已在顶部时由本控件处理
                if (ev.getRawY() - startY > touchSlop && !canContentScrollUp()) {
                    // The start is reset at interception so the pull is measured from here, and
                    // the header does not jump by the slop distance.
                    startY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullDownElastic == null || isRefreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward movement clamps to zero. With a 60px header, a 150px drag gives a
                // distance of 75, a margin of 15 and the release state.
                float distance = Math.max(0, event.getRawY() - startY) / RATIO;
                setElasticTopMargin((int) distance - elasticHeight);
                boolean release = distance > elasticHeight;
                // Header text changes only when the release state flips, not on every move.
                if (release != isReleaseToRefresh) {
                    isReleaseToRefresh = release;
                    if (release) {
                        pullDownElastic.showReleaseToRefresh();
                    } else {
                        pullDownElastic.showPullDown();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a lift, so an interrupted gesture still starts the
                // refresh if it had passed the threshold.
                if (isReleaseToRefresh) {
                    isRefreshing = true;
                    // Margin 0 keeps the header fully visible while refreshing.
                    setElasticTopMargin(0);
                    pullDownElastic.showRefreshing();
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    setElasticTopMargin(-elasticHeight);
                }
                isReleaseToRefresh = false;
                return true;
        }
        // Other actions are also consumed so the rest of the gesture stays with this view.
        return true;
    }

    /**
     * 内容控件是否还能向上滚动（未到顶部）
     */
    private boolean canContentScrollUp() {
        // The first visible child other than the header is taken as the content; with no such
        // child, the content counts as at the top.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != elasticView && child.getVisibility() == View.VISIBLE) {
                return child.canScrollVertically(-1);
            }
        }
        return false;
    }

    /**
     * setLayoutParams triggers a new layout, so the margin change takes effect on screen.
     */
    private void setElasticTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) elasticView.getLayoutParams();
        params.topMargin = topMargin;
        elasticView.setLayoutParams(params);
    }
}
