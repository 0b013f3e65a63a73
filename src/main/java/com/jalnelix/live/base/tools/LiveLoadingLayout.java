/*
 * Frame layout that, once inflated from XML, appends its own loading layout and records whether
 * each direct child is visible. Each show method (showCustomView only for a non-null view) hides
 * all direct children, makes the container visible and switches on one panel: loading, no network,
 * retry, text or a custom view. hide puts each child back to its recorded visibility and then
 * hides the container. The view fields are set only in onFinishInflate, so an instance must be
 * inflated from XML before any show or hide call.
 */
package com.jalnelix.live.base.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.live.base.R;

/**
 * 直播sdk默认的loading页面.
 */
public class LiveLoadingLayout extends FrameLayout {

    /**
     * 显示loading时回调的listener.
     */
    public interface OnRetryListener {
        void onRetry();
    }

    private View container;
    private View loadingView;
    private View noNetworkView;
    private View textLayout;
    private TextView tipText;
    private TextView tipText2;
    private View retryView;
    private FrameLayout customLayout;

    OnRetryListener loadingListener;

    /**
     * Maps a child index to whether that child was visible when inflation finished;
     * restoreChildVisibility reads it by index, so children added or reordered later are matched
     * by position only.
     */
    private SparseBooleanArray childVisibility = new SparseBooleanArray();

    public LiveLoadingLayout(Context context) {
        super(context);

    }

    public LiveLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LiveLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating before the loop puts the appended loading layout among the children, so its
        // own visibility is recorded too. Example: XML children visible and gone plus the appended
        // layout give {0: true, 1: false, 2: its state}.
        inflateViews(getContext());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                childVisibility.put(i, child.getVisibility() == VISIBLE);
            }
        }

    }

    private void inflateViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layout = layoutInflater.inflate(R.layout.wd_layout_loading_layout, this, true);
        if (layout != null) {
            container = layout.findViewById(R.id.parent);
            // A clickable container consumes touches, so taps do not reach the views beneath it
            // while it is shown.
            container.setClickable(true);
            loadingView = layout.findViewById(R.id.layout_loading);
            noNetworkView = layout.findViewById(R.id.layout_no_network);
            retryView = layout.findViewById(R.id.layout_retry);
            textLayout = layout.findViewById(R.id.layout_text);
            tipText = layout.findViewById(R.id.tv_text_tip);
            tipText2 = layout.findViewById(R.id.tv_text_tip2);
            customLayout = layout.findViewById(R.id.layout_custom);
            TextView retryText = layout.findViewById(R.id.tv_retry);
            // Taps on the retry text go to a RetryClickListener that holds this layout.
            retryText.setOnClickListener(new RetryClickListener(this));
        }
    }

    /**
     * 隐藏 loading页面
     */
    public void hide() {
        // Restoring runs first so that the container's GONE is the last change made to it,
        // whatever the snapshot sets for the direct children.
        restoreChildVisibility();
        container.setVisibility(GONE);
    }

    /**
     * 显示 loading页面
     */
    public void showLoading(OnRetryListener listener) {
        hideAllChildren();
        loadingListener = listener;
        container.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        noNetworkView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        textLayout.setVisibility(GONE);
        customLayout.setVisibility(GONE);
        // The listener is invoked right here, synchronously, so showing the loading panel also
        // starts whatever work the caller put in onRetry; a null listener just shows the panel.
        if (loadingListener != null) {
            loadingListener.onRetry();
        }
    }

    /**
     * 显示 无网络提示页面
     */
    public void showNoNetwork() {
        hideAllChildren();
        container.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        noNetworkView.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
        textLayout.setVisibility(GONE);
        customLayout.setVisibility(GONE);
    }

    /**
     * 显示 重试提示页面
     */
    public void showRetry() {
        hideAllChildren();
        container.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        noNetworkView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
        textLayout.setVisibility(GONE);
        customLayout.setVisibility(GONE);
    }

    /**
     * 显示 自定义文字提示页面
     */
    public void showText(String text) {
        hideAllChildren();
        container.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        noNetworkView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        textLayout.setVisibility(VISIBLE);
        customLayout.setVisibility(GONE);
        // String.valueOf turns a null text into the word null; tipText2 keeps whatever
        // showTwoTexts last set.
        tipText.setText(String.valueOf(text));
    }

    /**
     * 显示 自定义文字提示2
     */
    public void showTwoTexts(String text1,String text2){
        hideAllChildren();
        container.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        noNetworkView.setVisibility(GONE);
        retryView.setVisibility(GONE);
        textLayout.setVisibility(VISIBLE);
        customLayout.setVisibility(GONE);
        tipText.setText(String.valueOf(text1));
        tipText2.setText(String.valueOf(text2));
    }

    /**
     * 显示 自定义View提示
     */
    public void showCustomView(View customView) {
        // A null view leaves the layout exactly as it was.
        if (customView != null) {
            hideAllChildren();
            container.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            noNetworkView.setVisibility(GONE);
            retryView.setVisibility(GONE);
            textLayout.setVisibility(GONE);
            customLayout.setVisibility(VISIBLE);
            // Clearing first keeps at most one custom view inside customLayout.
            customLayout.removeAllViews();
            // Inside this FrameLayout subclass, LayoutParams resolves to FrameLayout.LayoutParams;
            // the view is sized to its own content.
            FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            customLayout.addView(customView, lp);
        }
    }

    /**
     * Sets every direct child GONE, including the appended loading layout, without touching the
     * snapshot, so hide can still restore the original states.
     */
    private void hideAllChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setVisibility(GONE);
            }
        }
    }

    private void restoreChildVisibility() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                // Indices missing from the snapshot default to true, so a child added after
                // inflation becomes VISIBLE on hide.
                if (childVisibility.get(i, true)) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(GONE);
                }
            }
        }
    }
}
