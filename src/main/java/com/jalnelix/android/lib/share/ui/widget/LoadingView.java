package com.jalnelix.android.lib.share.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表的加载状态：转圈、无数据、点击重试、提示文字，同一时刻只显示其一。
 */
public class LoadingView extends FrameLayout {

    /** 点了“重新加载” */
    public interface RetryListener {
        void onRetry();
    }

    private final ProgressBar mProgress;
    private final TextView mText;
    private RetryListener mRetryListener;
    private boolean mReload;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReload && mRetryListener != null) {
                    mRetryListener.onRetry();
                }
            }
        });
        showLoading();
    }

    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    public void showLoading() {
        mReload = false;
        mProgress.setVisibility(VISIBLE);
        mText.setVisibility(GONE);
    }

    public void showNoData() {
        showTip("暂无数据");
    }

    public void showReload() {
        showTip("加载失败，点击重试");
        mReload = true;
    }

    public void showTip(String tip) {
        mReload = false;
        mProgress.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        mText.setText(tip);
    }
}
