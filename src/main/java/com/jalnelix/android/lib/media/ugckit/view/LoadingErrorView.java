package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The overlay a material panel shows while its list loads: a spinner with a message, or, after a
 * failure, a message that retries the load when tapped.
 */
public class LoadingErrorView extends LinearLayout {

    private static final String ERROR_TEXT = "加载失败，点击重试";

    private final ProgressBar progressBar;
    private final TextView messageView;
    private View.OnClickListener retryListener;
    private boolean loadingOnRetry;

    public LoadingErrorView(Context context) {
        this(context, null);
    }

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A tap retries only while the error is shown.
        setOnClickListener(v -> {
            if (retryListener != null && progressBar.getVisibility() != VISIBLE) {
                if (loadingOnRetry) {
                    showLoading();
                }
                retryListener.onClick(v);
            }
        });
        showLoading();
    }

    /**
     * The spinner, without a message.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void show() {
        showLoading();
    }

    /**
     * Takes the overlay off the screen.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Lays the overlay over the whole of parent (a ViewGroup), on top of its children.
     */
    public void attachToParent(ViewParent parent) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) parent).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The spinner with a message under it.
     */
    public void showMessage(String message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
    }

    /**
     * The failure message; a tap shows the spinner again and calls retry.
     */
    public void showError(View.OnClickListener retry) {
        retryListener = retry;
        loadingOnRetry = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(ERROR_TEXT);
        messageView.setVisibility(VISIBLE);
    }

    /**
     * The failure message; a tap calls retry and leaves the message in place.
     */
    public void setRetryListener(View.OnClickListener retry) {
        showError(retry);
        loadingOnRetry = false;
    }
}
