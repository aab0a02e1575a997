/*
 * Builds the pull-down header in code: a small ProgressBar next to a status text. It exposes
 * package-private calls that PullRefreshView uses to place the header, size it and switch it
 * between pull, release and refreshing states. Only showRefreshing makes the spinner visible, and
 * the other two states hide it.
 */
package com.velnoto.company.controls.pullrefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnoto.company.R;

/**
 * PullRefreshView 顶部的下拉头：显示“下拉刷新”“松开刷新”“正在刷新”几种状态
 */
public class PullRefreshElasticImp {

    private LinearLayout elasticLayout;
    private ProgressBar progressBar;
    private TextView tvState;

    public PullRefreshElasticImp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Vertical padding of 14dp gives the header its height around the text.
        int padding = (int) (14 * density);

        elasticLayout = new LinearLayout(context);
        elasticLayout.setOrientation(LinearLayout.HORIZONTAL);
        elasticLayout.setGravity(Gravity.CENTER);
        elasticLayout.setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int size = (int) (18 * density);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        progressBar.setLayoutParams(progressParams);
        // The spinner starts hidden and appears only in the refreshing state.
        progressBar.setVisibility(View.GONE);
        elasticLayout.addView(progressBar);

        tvState = new TextView(context);
        tvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvState.setTextColor(context.getResources().getColor(R.color.control_text_light));
        tvState.setText(R.string.control_pull_to_refresh);
        elasticLayout.addView(tvState);
    }

    /**
     * 下拉头控件
     */
    View getElasticLayout() {
        return elasticLayout;
    }

    /**
     * 下拉头高度
     */
    int getElasticHeight() {
        // Measures with unspecified specs so the result is the header's natural height, whatever
        // its parent. PullRefreshView uses this value both as the hiding offset and as the release
        // threshold.
        elasticLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return elasticLayout.getMeasuredHeight();
    }

    /**
     * 下拉中，松开不刷新
     */
    void showPullDown() {
        progressBar.setVisibility(View.GONE);
        tvState.setText(R.string.control_pull_to_refresh);
    }

    /**
     * 下拉足够距离，松开刷新
     */
    void showReleaseToRefresh() {
        progressBar.setVisibility(View.GONE);
        tvState.setText(R.string.control_release_to_refresh);
    }

    /**
     * 正在刷新
     */
    void showRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        tvState.setText(R.string.control_refreshing);
    }
}
