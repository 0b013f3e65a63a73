/*
 * Drives a pull-to-refresh header made of an image that holds a frame animation, plus three view
 * animations that move it in or out. The override of a that takes the frame, touch, status and
 * indicator arguments watches the pull offset and plays an in or out animation when the pull
 * crosses the refresh threshold. The single-argument overrides act on the image directly: a and b
 * hide it on its first frame, c shows it and runs the frames, and d animates it away. The
 * refreshing flag, set in c and cleared in the single-argument a, keeps the threshold animations
 * from interrupting a running refresh.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalnelix.lib.pulltorefresh.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 功能： 下拉刷新 动画
 */
public class DefaultHeaderLoadingViewTest22 extends BaseHeadLoadingView {
    ImageView loadingView;
    private Animation animIn;
    private Animation animOut;
    private Animation animOutTop;
    private AnimationDrawable frameAnimation;

    private boolean refreshing = false;

    public DefaultHeaderLoadingViewTest22(Context context) {
        super(context);
    }

    public DefaultHeaderLoadingViewTest22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultHeaderLoadingViewTest22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View createHeaderView(Context context, AttributeSet attrs) {
        // With this view as root, inflate attaches the layout and returns this view, so header is
        // this view itself.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.wdb_loading_header_test, this);

        loadingView = (ImageView) header.findViewById(R.id.ptr_loading_view);
        // The layout's image drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        frameAnimation = (AnimationDrawable) loadingView.getDrawable();

        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_in);
        animOut = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_out);
        animOutTop = AnimationUtils.loadAnimation(getContext(), R.anim.wd_loading_anim_out_top);
        // Listeners are attached right after the animations are loaded, before any of them can
        // start.
        setupAnimationListeners();

        return header;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
    }

    private void setupAnimationListeners() {
        animIn.setAnimationListener(new LoadingAnimInListener(this));
        animOut.setAnimationListener(new LoadingAnimOutListener(this));
        animOutTop.setAnimationListener(new LoadingAnimOutTopListener(this));
    }


    @Override
    public void a(PtrFrameLayout ptrFrameLayout) {
        frameAnimation.selectDrawable(0);
        loadingView.setVisibility(View.INVISIBLE);
        // Clearing the flag lets the next threshold crossing in the position callback play its
        // animations again.
        refreshing = false;
    }

    @Override
    public void b(PtrFrameLayout ptrFrameLayout) {
        loadingView.setVisibility(View.INVISIBLE);
        frameAnimation.selectDrawable(0);
    }

    @Override
    public void c(PtrFrameLayout ptrFrameLayout) {
        loadingView.setVisibility(View.VISIBLE);
        frameAnimation.start();
        refreshing = true;
    }

    @Override
    public void d(PtrFrameLayout ptrFrameLayout) {
        // The out animation plays only while the image is showing.
        if (loadingView.getVisibility() != View.INVISIBLE) {
            loadingView.startAnimation(animOut);
        }
    }

    @Override
    public void a(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.a.a_2 ptrIndicator) {
        final int mOffsetToRefresh = frame.h();// 阀值距离，可刷新上限距离
        final int currentPos = ptrIndicator.k();// 移动的绝对偏移距离
        final int lastPos = ptrIndicator.j();// 上次移动的绝对偏移距离

        // Fires once per upward crossing, since the last position had to be at or below the
        // threshold. Unless refreshing, the frames stop, so a still frame shows while pulled.
        if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (!refreshing) {
                loadingView.startAnimation(animIn);
                loadingView.setVisibility(View.VISIBLE);
                frameAnimation.stop();
            }
        } else if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (!refreshing) {
                loadingView.startAnimation(animOutTop);
            }
        }
    }
}
