/*
 * Header shown above the pull-to-refresh content: an arrow view and a progress bar from an
 * inflated layout, both hidden at first. As a PtrUIHandler it receives the frame's callbacks.
 * Position changes slide the arrow in or out when a drag under touch crosses the refresh offset.
 * Refresh begin shows the progress bar and hides the arrow, and reset or prepare hides both. The
 * arrow's exit animation sets it GONE only in its end callback, so it stays visible while sliding
 * out.
 */
package com.jalnelix.expcommunity.view.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalnelix.expcommunity.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 自定义的下拉刷新的头
 */
public class WdBuyerHeadView extends FrameLayout implements PtrUIHandler {

    private ImageView arrowView;
    private ProgressBar progressBar;

    private Animation animIn;
    private Animation animOut;

    public WdBuyerHeadView(Context context) {
        super(context);
        init(null);
    }

    public WdBuyerHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WdBuyerHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // Inflating into this view itself means the ids below are found among its own children;
        // attrs is accepted but not read.
        LayoutInflater.from(getContext()).inflate(R.layout.wd_lib_exp_header_custom, this);

        arrowView = findViewById(R.id.ptr_to_load);
        progressBar = findViewById(R.id.ptr_loading);

        initAnimations();

        hideViews();
    }

    private void initAnimations() {
        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.wd_ptr_anim_in);
        animOut = AnimationUtils.loadAnimation(getContext(), R.anim.wd_ptr_anim_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                arrowView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideViews() {
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {
        hideViews();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // During the refresh only the spinner shows; the arrow becomes visible again only on a
        // later upward crossing of the offset under touch.
        progressBar.setVisibility(VISIBLE);
        arrowView.setVisibility(GONE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only crossings of the refresh offset between the last and current Y positions matter,
        // and only while a finger is down in the prepare state. With offset 100, going from 105 to
        // 95 plays animOut. Going from 90 to 100 does nothing, because current must exceed the
        // offset, but the next step from 100 to 101 plays animIn.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(animOut);
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(animIn);
                    // Set visible after starting animIn because the arrow may be GONE from an
                    // earlier animOut or hideViews.
                    arrowView.setVisibility(VISIBLE);
                }
            }
        }
    }
}
