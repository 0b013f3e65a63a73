package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A page's loading frame: over its own content it shows a spinner while loading, a message (empty
 * result, removed item) or an error that the user taps to retry. The retry goes to the listener or
 * callback given last.
 */
public class WDLoadingLayout extends FrameLayout {

    public static final int FAIL_TAG_ERROR = 1;
    public static final int FAIL_TAG_NETWORK = 2;

    private static final String DEFAULT_ERROR = "网络异常，点击重试";

    /** Told when the user taps the error to try again. */
    public interface OnRetryListener {
        default void onRetry() {
        }

        default void onRetry(View view) {
            onRetry();
        }
    }

    /** Told when the user taps the error to load again. */
    public interface LoadingCallback {
        default void onRetry() {
            onLoad();
        }

        default void onLoad() {
        }
    }

    public interface OnReloadListener {
        void onReload();
    }

    private final LinearLayout stateView;
    private final ProgressBar progressBar;
    private final TextView messageView;
    private OnRetryListener retryListener;
    private LoadingCallback loadingCallback;
    private OnReloadListener reloadListener;
    private boolean retryOnClick;

    public WDLoadingLayout(Context context) {
        this(context, null);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(Color.WHITE);
        stateView.setClickable(true);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF999999);
        messageView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        stateView.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.addView(messageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryOnClick) {
                    retry(v);
                }
            }
        });
        stateView.setVisibility(GONE);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // children from the layout file come after the state view: keep the state view on top
        bringChildToFront(stateView);
    }

    private void retry(View view) {
        if (retryListener != null) {
            retryListener.onRetry(view);
        } else if (loadingCallback != null) {
            loadingCallback.onRetry();
        } else if (reloadListener != null) {
            reloadListener.onReload();
        }
    }

    private void showState(boolean loading, CharSequence message, int iconRes, boolean retry) {
        bringChildToFront(stateView);
        stateView.setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        messageView.setText(message);
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        retryOnClick = retry;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
        loadingCallback = null;
        reloadListener = null;
    }

    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
        loadingCallback = null;
        reloadListener = null;
    }

    public void setLoadingCallback(LoadingCallback callback) {
        loadingCallback = callback;
        retryListener = null;
        reloadListener = null;
    }

    public void showLoading() {
        showState(true, null, 0, false);
    }

    public void showLoading(OnRetryListener listener) {
        setRetryListener(listener);
        showLoading();
    }

    public void showLoading(LoadingCallback callback) {
        setLoadingCallback(callback);
        showLoading();
    }

    public void showLoading(OnReloadListener listener) {
        reloadListener = listener;
        retryListener = null;
        loadingCallback = null;
        showLoading();
    }

    /** Shows the loading state and starts the load (the listener, which a retry runs again). */
    public void startLoading(OnRetryListener listener) {
        showLoading(listener);
        if (listener != null) {
            listener.onRetry(stateView);
        }
    }

    public void hideLoading() {
        showContent();
    }

    public void showContent() {
        stateView.setVisibility(GONE);
        retryOnClick = false;
    }

    public void showError() {
        showError(DEFAULT_ERROR);
    }

    public void showError(String message) {
        showState(false, TextUtils.isEmpty(message) ? DEFAULT_ERROR : message, 0, true);
    }

    public void showFailed(int tag) {
        showError(tag == FAIL_TAG_NETWORK ? "网络不可用，点击重试" : DEFAULT_ERROR);
    }

    public void showEmpty(String message) {
        showState(false, message, 0, false);
    }

    public void showEmpty(String message, int iconRes) {
        showState(false, message, iconRes, false);
    }

    public void showMessage(String message) {
        showState(false, message, 0, false);
    }

    public void showMessage(String message, int iconRes) {
        showState(false, message, iconRes, false);
    }
}
