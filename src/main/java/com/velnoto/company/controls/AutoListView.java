/*
 * Turns a ListView into a pull-to-refresh list with automatic loading at the bottom, using one
 * status row above the data and one below it. Touch events near the top drive a state machine
 * (NONE, PULL, RELEASE, REFRESHING). It stretches the header through its top padding and calls
 * onRefresh when the finger is released past a threshold. Scroll-state changes check whether the
 * list has stopped with the footer row visible, and if so call onLoad. The page answers each
 * callback: onRefreshComplete collapses the header, onLoadComplete clears the loading flag, and
 * setResultSize sets the footer text and decides whether more pages exist.
 */
package com.velnoto.company.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * 下拉刷新、滚动到底部自动加载更多的 ListView。
 * 下拉松开后调用 OnRefreshListener.onRefresh，数据返回后由页面调用 onRefreshComplete；
 * 滚动到最后一行时调用 OnLoadListener.onLoad，数据返回后由页面调用 onLoadComplete。
 * 页面通过 setResultSize 传入本次返回的条数，少于每页条数（10）时认为已全部加载，不再触发加载。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新监听
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 加载更多监听
     */
    public interface OnLoadListener {
        void onLoad();
    }

    /** 每页条数，与各页面请求的 pagesize 一致 */
    private static final int PAGE_SIZE = 10;
    /** 手指移动距离与头部下拉距离的比例 */
    private static final int RATIO = 2;

    // 头部状态：无、下拉中、可松开刷新、正在刷新
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerText;
    private int headerHeight;

    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    /**
     * Current header state. REFRESHING blocks new pulls in whenMove and loads in ifNeedLoad until
     * onRefreshComplete resets it to NONE.
     */
    private int state = NONE;
    /**
     * Index reported by onScroll. A value of 0 means the header row is at the top, the only
     * position where a pull may start.
     */
    private int firstVisibleItem;
    /**
     * Says startY holds the finger position where the current pull began. It is set on
     * ACTION_DOWN, or on the first move once the list reaches the top, and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean isRecorded;
    private int startY;

    /**
     * isLoading stops a second onLoad while one is pending. isLoadFull, set by setResultSize,
     * stops loads after a short page.
     */
    private boolean loadEnable = true;
    private boolean isLoading;
    private boolean isLoadFull;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        int padding = dp(12);

        header = createStateView(context, padding);
        headerProgress = (ProgressBar) header.getChildAt(0);
        headerText = (TextView) header.getChildAt(1);
        // Measured with UNSPECIFIED specs because the header has not been laid out yet.
        // headerHeight includes both 12dp paddings.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // Collapses the header to zero height. The top padding becomes 12dp - headerHeight, so
        // with a 24px text row and 12dp = 36px, headerHeight is 96 and the total height is (36 -
        // 96) + 24 + 36 = 0.
        setHeaderTopPadding(-headerHeight);
        // Added as not selectable, like the footer, so these rows cannot be selected as items.
        addHeaderView(header, null, false);

        footer = createStateView(context, padding);
        footerProgress = (ProgressBar) footer.getChildAt(0);
        footerText = (TextView) footer.getChildAt(1);
        footerText.setText(R.string.control_load_more);
        addFooterView(footer, null, false);

        // The view listens to its own scrolling. Setting another OnScrollListener replaces this
        // one and stops both the firstVisibleItem updates and automatic loading.
        setOnScrollListener(this);
    }

    /**
     * 进度圈 + 文字的一行，用于头部和底部
     */
    private LinearLayout createStateView(Context context, int padding) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, padding, 0, padding);
        layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(18), dp(18));
        progressParams.rightMargin = dp(8);
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.control_text_light));
        layout.addView(textView);
        return layout;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 是否允许滚动到底部时加载更多，不允许时不显示底部
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        // Only the false case touches the footer. Passing true sets the flag but does not add the
        // footer back.
        if (!loadEnable) {
            removeFooterView(footer);
        }
    }

    /**
     * 下拉刷新完成
     */
    public void onRefreshComplete() {
        // Also resets a pull in progress if called while not refreshing.
        state = NONE;
        refreshHeaderViewByState();
    }

    /**
     * 加载更多完成
     */
    public void onLoadComplete() {
        isLoading = false;
        // The footer text keeps the loading message; setResultSize is what replaces it.
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * 本次请求返回的条数，用于判断是否已经是最后一页
     */
    public void setResultSize(int resultSize) {
        // Example: a page of 7 rows makes isLoadFull true, and ifNeedLoad stops calling onLoad. A
        // full page of 10 keeps loading enabled, and an empty page (0) also counts as the last
        // one.
        isLoadFull = resultSize < PAGE_SIZE;
        footerProgress.setVisibility(View.GONE);
        ListAdapter adapter = getAdapter();
        // With a header or footer present, the list's adapter is a wrapper whose count includes
        // those rows, so they are subtracted. For example, 12 entries with one header and one
        // footer leave 10 data rows.
        int dataCount = adapter == null ? 0
                : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount <= 0) {
            footerText.setText(R.string.control_no_data);
        } else if (isLoadFull) {
            footerText.setText(R.string.control_load_full);
        } else {
            footerText.setText(R.string.control_load_more);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads are checked only when the scroll state changes. A list that already shows its last
        // row without being scrolled does not trigger onLoad.
        ifNeedLoad(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * 停止滚动且最后一行（底部）可见时加载更多
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        // Any one of these stops a load: loading disabled, a load already running, last page
        // reached, a refresh running, or no listener.
        if (!loadEnable || isLoading || isLoadFull || state == REFRESHING || onLoadListener == null) {
            return;
        }
        // Needs at least one data row besides the header and footer, and the last visible position
        // must be the footer, which is the final entry.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            isLoading = true;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(R.string.control_loading);
            onLoadListener.onLoad();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked from here only if the gesture starts with the header row at
                // the top. Otherwise whenMove may record the start later.
                if (firstVisibleItem == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing before the threshold just collapses the header; releasing past it
                // starts the refresh.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderViewByState();
                } else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderViewByState();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                isRecorded = false;
                break;
        }
        // Every event still goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        // No pull tracking while refreshing or when no refresh listener is set.
        if (state == REFRESHING || onRefreshListener == null) {
            return;
        }
        if (!isRecorded) {
            if (firstVisibleItem != 0) {
                return;
            }
            isRecorded = true;
            startY = (int) ev.getY();
        }
        // Dividing by RATIO makes the header move half as far as the finger. A 200px drag gives
        // space 100, and with headerHeight 96 that gives topPadding 4, making the header 100px
        // tall.
        int space = ((int) ev.getY() - startY) / RATIO;
        int topPadding = space - headerHeight;
        switch (state) {
            case NONE:
                // The first downward move only switches to PULL; the padding starts following the
                // finger on the next move.
                if (space > 0) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                break;
            case PULL:
                setHeaderTopPadding(topPadding);
                if (space <= 0) {
                    state = NONE;
                    refreshHeaderViewByState();
                } else if (space > headerHeight + dp(10)) {
                    state = RELEASE;
                    refreshHeaderViewByState();
                }
                break;
            case RELEASE:
                setHeaderTopPadding(topPadding);
                if (space <= 0) {
                    state = NONE;
                    refreshHeaderViewByState();
                } else if (space < headerHeight + dp(10)) {
                    state = PULL;
                    refreshHeaderViewByState();
                }
                break;
        }
    }

    private void refreshHeaderViewByState() {
        switch (state) {
            case NONE:
                // NONE hides the header again by restoring the negative padding. PULL and RELEASE
                // leave the padding to whenMove.
                setHeaderTopPadding(-headerHeight);
                headerProgress.setVisibility(View.GONE);
                headerText.setText(R.string.control_pull_to_refresh);
                break;
            case PULL:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(R.string.control_pull_to_refresh);
                break;
            case RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText(R.string.control_release_to_refresh);
                break;
            case REFRESHING:
                // Holds the header at its measured height while the refresh runs.
                setHeaderTopPadding(0);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(R.string.control_refreshing);
                break;
        }
    }

    private void setHeaderTopPadding(int topPadding) {
        int padding = dp(12);
        // topPadding is relative to the normal 12dp, so 0 shows the header at its measured height
        // and -headerHeight hides it.
        header.setPadding(0, topPadding + padding, 0, padding);
    }

    private int dp(int value) {
        // Adds 0.5 before truncating to round to the nearest pixel: dp(12) at density 2.625 is
        // 31.5, plus 0.5 gives 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
