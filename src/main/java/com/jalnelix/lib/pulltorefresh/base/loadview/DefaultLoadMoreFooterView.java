/*
 * Default load-more footer that switches between a looping Lottie animation and a text label.
 * Loading shows the animation and hides the label. Finish and error stop the animation and show
 * the label. Waiting shows the label only when load-more text has been set. Text changes go
 * through the base class and are mirrored into the label.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.lib.pulltorefresh.R;

public class DefaultLoadMoreFooterView extends BaseLoadMoreView {

    public LottieAnimationView loadingView;
    private TextView loadMoreView;

    public DefaultLoadMoreFooterView(Context context) {
        super(context);
    }

    public DefaultLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View initView(Context context) {
        // Inflating with this as the root attaches the layout to the footer and returns the footer
        // itself, so both lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_loading_footer, this);
        loadingView = findViewById(R.id.loading_view);
        loadMoreView = findViewById(R.id.load_more);
        return view;
    }

    @Override
    protected void handChangeUi(View view) {
        super.handChangeUi(view);

    }

    @Override
    public void onLoading() {
        showLoadingView();
        // The animation asset is set again on each call and restarted to loop forever until
        // hideLoadingView cancels it.
        loadingView.setAnimation("bottom_loading.json");
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        loadingView.playAnimation();

    }

    @Override
    public void onLoadFinish(boolean success, boolean hasmore) {
        hideLoadingView();
    }

    @Override
    public void onWaitToLoadMore() {
        // With no inherited load-more text there is nothing to show in the label, so the spinner
        // is shown instead.
        if(TextUtils.isEmpty(loadMoreText)) {
            showLoadingView();
            loadingView.setAnimation("bottom_loading.json");
            loadingView.setRepeatCount(ValueAnimator.INFINITE);
            loadingView.playAnimation();
        } else {
            hideLoadingView();
        }
    }

    @Override
    public void onLoadError(int code, String message) {
        // The label is shown first; a non-empty message then replaces its text, while an empty one
        // keeps the previous text.
        onLoadError();
        if(!TextUtils.isEmpty(message)) {
            setLoadMoreText(message);
        }
    }

    @Override
    public void onLoadError() {
        hideLoadingView();
    }

    private void showLoadingView(){
        loadingView.setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.GONE);
    }

    private void hideLoadingView(){
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        loadMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoadMoreText(String text) {
        super.setLoadMoreText(text);
        loadMoreView.setText(text);
    }

    @Override
    public void clearLoadMoreText() {
        super.clearLoadMoreText();
        loadMoreView.setText(null);
    }
}
