package com.jalnelix.vdianpulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header (or footer) that a pull-to-refresh view shows while it is pulled: an indicator image,
 * a progress circle while refreshing, and a line of text for each state. Subclasses animate the
 * image for each step of the pull.
 */
public abstract class LoadingLayout extends FrameLayout {
    static final String PULL_LABEL = "下拉刷新";
    static final String RELEASE_LABEL = "松开刷新";
    static final String REFRESHING_LABEL = "正在刷新...";

    protected final Interpolator animationInterpolator = new LinearInterpolator();
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;
    protected final ImageView headerImage;
    protected final View loadingView;
    protected final TextView headerText;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                         TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        int padding = dp(12);
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER);
        inner.setPadding(padding, padding, padding, padding);

        FrameLayout indicator = new FrameLayout(context);
        headerImage = new ImageView(context);
        indicator.addView(headerImage, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        loadingView = progressBar;
        indicator.addView(progressBar, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        inner.addView(indicator, new LinearLayout.LayoutParams(dp(24), dp(24)));

        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setTextColor(0xFF666666);
        headerText.setPadding(dp(8), 0, 0, 0);
        headerText.setText(PULL_LABEL);
        inner.addView(headerText);

        addView(inner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        Drawable drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        headerImage.setImageDrawable(drawable);
        applyDrawable(drawable);
        reset();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The height the layout takes when fully shown. */
    public final int getContentSize() {
        if (getMeasuredHeight() == 0) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return getMeasuredHeight();
    }

    /** The pull went on: scale is the pulled distance over the layout's height. */
    public final void onPullScale(float scale) {
        onPull(scale);
    }

    public final void pullToRefresh() {
        headerText.setText(PULL_LABEL);
        onRelease();
    }

    public final void releaseToRefresh() {
        headerText.setText(RELEASE_LABEL);
        onReachThreshold();
    }

    public final void refreshing() {
        headerText.setText(REFRESHING_LABEL);
        onRefreshing();
    }

    public final void reset() {
        headerText.setText(PULL_LABEL);
        onReset();
    }

    public final void hide() {
        onHide();
    }

    public final void complete() {
        onComplete();
    }

    protected abstract void applyDrawable(Drawable imageDrawable);

    protected abstract void onPull(float scaleOfLayout);

    protected abstract void onRelease();

    protected abstract void onRefreshing();

    protected abstract void onReachThreshold();

    protected abstract void onReset();

    protected abstract void onHide();

    protected abstract void onComplete();

    protected abstract int getDefaultDrawableResId();
}
