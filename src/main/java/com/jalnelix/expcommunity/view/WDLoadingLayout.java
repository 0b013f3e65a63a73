/*
 * A FrameLayout that lays a state panel for loading, no network or retry over its own XML
 * children. onFinishInflate inflates the panel and records which children are visible at that
 * moment. Each show method hides every child and then reveals the panel with exactly one state
 * view. hideLoading restores the recorded visibility and hides the panel. Both retry buttons call
 * showLoading with the last listener it received, so a retry shows the spinner and runs onRetry
 * again.
 */
package com.jalnelix.expcommunity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;

public class WDLoadingLayout extends FrameLayout {

    private View parentView;

    private View loadingView;
    private View noNetworkView;
    private View retryView;

    private View textLayout;
    private TextView textTip;
    private TextView textTip2;

    private FrameLayout customLayout;

    private View imgLayout;
    private ImageView imgTip;
    private TextView imgTipText;

    private RetryListener retryListener;

    // Visibility of the children as inflated, restored when loading is hidden
    private SparseBooleanArray childVisibility = new SparseBooleanArray();
    private boolean stateSaved = false;
    public WDLoadingLayout(Context context) {
        super(context);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();
        initViews(context);

        // The recording runs after the panel is inflated, so the children counted here include the
        // ones the panel layout added.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) childVisibility.put(i, child.getVisibility() == View.VISIBLE);
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdexp_layout_loading_layout, this, true);
        parentView = findViewById(R.id.parent);
        // A clickable panel consumes touches, so taps while it is shown do not reach the views
        // underneath.
        parentView.setClickable(true);
        loadingView = findViewById(R.id.layout_loading);
        noNetworkView = findViewById(R.id.layout_no_network);
        retryView = findViewById(R.id.layout_retry);
        textLayout = findViewById(R.id.layout_text);
        textTip = findViewById(R.id.tv_text_tip);
        textTip2 = findViewById(R.id.tv_text_tip2);
        customLayout = findViewById(R.id.layout_custom);
        imgLayout = findViewById(R.id.layout_img);
        imgTip = findViewById(R.id.img_tip);
        imgTipText = findViewById(R.id.tv_img_tip);
        ((TextView) findViewById(R.id.tv_retry)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(retryListener);
            }
        });
        ((TextView) findViewById(R.id.net_retry)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(retryListener);
            }
        });
    }

    /**
     * Restoring comes first and hiding the panel second. If the order were swapped, a panel child
     * recorded as visible would be shown again.
     */
    public void hideLoading() {
        restoreChildren();
        parentView.setVisibility(View.GONE);
    }

    /**
     * The listener is stored before onRetry runs, and onRetry is called synchronously on every
     * call. Passing null clears the stored listener, so later retry taps only show the spinner.
     */
    public void showLoading(RetryListener retryListener) {
        hideChildren();
        this.retryListener = retryListener;
        parentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);
        if (this.retryListener != null) {
            this.retryListener.onRetry();
        }
    }

    /**
     * The listener is left as it is, so a retry from this screen reruns the listener last given to
     * showLoading.
     */
    public void showNoNetwork() {
        hideChildren();
        parentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);
    }

    public void showRetry() {
        hideChildren();
        parentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
    }

    private void hideChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) child.setVisibility(View.GONE);
        }
    }

    private void restoreChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // Indices that were never recorded default to visible. A child added after
                // inflation is therefore shown when loading ends.
                if (childVisibility.get(i, true)) {
                    child.setVisibility(View.VISIBLE);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Called by showLoading, both directly and through the retry buttons, to start the load again.
     */
    public interface RetryListener {
        void onRetry();
    }

}
