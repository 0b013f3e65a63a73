package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The default pull-down header: a spinner and a hint ("下拉刷新", "松开刷新", "正在刷新"). It starts
 * collapsed (height 0); the list grows it while the user pulls, and the content is pinned to its
 * bottom so it slides into view.
 */
public class DefaultPullToRefreshHeaderView extends FrameLayout implements PullToRefreshView {

    private static final int CONTENT_HEIGHT_DP = 60;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int normalHeight;
    private int state = STATE_NORMAL;

    public DefaultPullToRefreshHeaderView(Context context) {
        super(context);
        normalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CONTENT_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setTextColor(0xff999999);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = normalHeight / 6;
        content.addView(progressBar);
        content.addView(hintView, hintParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, normalHeight, Gravity.BOTTOM);
        addView(content, contentParams);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    @Override
    public View getView() {
        return this;
    }

    /** Negative heights count as 0. */
    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    @Override
    public int getCurrentHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(0, lp.height);
    }

    @Override
    public int getNormalHeight() {
        return normalHeight;
    }

    @Override
    public void show() {
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        content.setVisibility(View.INVISIBLE);
        setHeight(0);
    }

    @Override
    public void reset() {
        setState(STATE_NORMAL);
        setHeight(0);
    }

    @Override
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_READY:
                progressBar.setVisibility(View.GONE);
                hintView.setText("松开刷新");
                break;
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                hintView.setText("正在刷新");
                break;
            case STATE_NORMAL:
            default:
                progressBar.setVisibility(View.GONE);
                hintView.setText("下拉刷新");
                break;
        }
    }

    public int getState() {
        return state;
    }
}
