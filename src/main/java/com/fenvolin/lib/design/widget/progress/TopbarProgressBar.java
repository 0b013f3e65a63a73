/*
 * A MaterialProgressBar for use inside a Toolbar that animates its visibility changes.
 * setVisibilityAnimated keeps the view VISIBLE and runs an alpha and vertical-scale animation; for
 * hides, one of two end listeners then applies INVISIBLE or GONE. onLayout moves the vertical
 * pivot to the Toolbar edge the bar is gravitated to, so scaling grows from and shrinks toward
 * that edge. mHiding links the two parts so a new call can interrupt a running fade-out.
 */
package com.fenvolin.lib.design.widget.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 用于Topbar中的ProgressBar
 * 结合ToolBar使用
 */
public class TopbarProgressBar extends MaterialProgressBar {

    /**
     * Shared by all instances; used for fade-outs, while fade-ins use linearOutSlowInInterpolator.
     */
    private static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    private static final Interpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    // True while a fade-out is running and the view is still VISIBLE.
    private boolean mHiding;

    public TopbarProgressBar(Context context) {
        super(context);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopbarProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The layout params are cast to Toolbar.LayoutParams, so the parent must supply that type.
        // TOP gravity pins the pivot to the top edge (0); any other gravity pins it to the bottom
        // (the height).
        super.onLayout(changed, left, top, right, bottom);

        // 用于判断进度条是否为上拉还是下拉的绘制方式
        int verticalGravity = ((Toolbar.LayoutParams) getLayoutParams()).gravity
                & Gravity.VERTICAL_GRAVITY_MASK;
        //判断横向的进度条是从下往上绘制还是从上往下绘制
        setPivotY(verticalGravity == Gravity.TOP ? 0f : getHeight());
    }

    public void setVisibilityAnimated(int visibility) {
        // Skips only when the view is already at the target and no fade-out is running. Calling
        // VISIBLE during a fade-out still restarts, because getVisibility is VISIBLE but mHiding
        // is true.
        if (getVisibility() == visibility && !mHiding) {
            return;
        }
        mHiding = visibility != VISIBLE;

        // The view has to be visible for either animation to be seen; for hides, the end listeners
        // apply the final state.
        setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = animate();
        // Detaching the listener before cancel keeps an interrupted fade-out from applying its
        // hidden state after this call.
        animator.setListener(null);
        animator.cancel();
        // 300 ms with fast-out-linear-in is the default for the two hide cases; the VISIBLE case
        // below overrides it with 200 ms.
        animator.setDuration(300);
        animator.setInterpolator(fastOutLinearInInterpolator);
        switch (visibility) {
            case VISIBLE:
                setAlpha(0f);
                setScaleY(0f);
                animator.setDuration(200).setInterpolator(linearOutSlowInInterpolator)
                        .alpha(1f).scaleY(1f).setListener(null);
                break;
            case INVISIBLE:
                setAlpha(1f);
                setScaleY(1f);
                animator.alpha(0f).setListener(hideListener);
                break;
            case GONE:
                setAlpha(1f);
                setScaleY(1f);
                // GONE also collapses scaleY toward the pivot edge, while INVISIBLE only fades.
                animator.alpha(0f).scaleY(0f).setListener(goneListener);
                break;
        }
        animator.start();
    }

    /**
     * Runs when the INVISIBLE fade ends: clears mHiding and hides the view while keeping its
     * space.
     */
    private final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            mHiding = false;
            setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Same for GONE, which also gives up the view's layout space.
     */
    private final AnimatorListenerAdapter goneListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mHiding = false;
            setVisibility(View.GONE);
        }
    };
}
