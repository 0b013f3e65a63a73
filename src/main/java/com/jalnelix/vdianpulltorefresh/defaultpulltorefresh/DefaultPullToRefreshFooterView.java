package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The default footer: loads the next page by itself when the list reaches its end
 * ({@link #shouldAutoRefresh()} is true), showing a spinner and "正在加载"; while idle it shows
 * "点击加载更多", and a tap loads too.
 */
public class DefaultPullToRefreshFooterView extends LinearLayout implements PullToRefreshFooterView {

    private static final int CONTENT_HEIGHT_DP = 50;

    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int normalHeight;
    private int state = STATE_NORMAL;

    public DefaultPullToRefreshFooterView(Context context) {
        super(context);
        normalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONTENT_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setTextColor(0xff999999);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = normalHeight / 6;
        addView(progressBar);
        addView(hintView, hintParams);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalHeight));
        setState(STATE_NORMAL);
    }

    @Override
    public boolean shouldAutoRefresh() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Never lower than the normal height. */
    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalHeight);
        }
        lp.height = Math.max(normalHeight, height);
        setLayoutParams(lp);
    }

    @Override
    public int getCurrentHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? normalHeight : lp.height;
    }

    @Override
    public int getNormalHeight() {
        return normalHeight;
    }

    @Override
    public void show() {
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        hintView.setVisibility(View.VISIBLE);
        setHeight(normalHeight);
    }

    @Override
    public void hide() {
        progressBar.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = 0;
            setLayoutParams(lp);
        }
    }

    @Override
    public void reset() {
        setState(STATE_NORMAL);
        setHeight(normalHeight);
    }

    @Override
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_READY:
                progressBar.setVisibility(View.GONE);
                hintView.setText("松开加载更多");
                break;
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                hintView.setText("正在加载");
                break;
            case STATE_NORMAL:
            default:
                progressBar.setVisibility(View.GONE);
                hintView.setText("点击加载更多");
                break;
        }
    }

    public int getState() {
        return state;
    }
}
