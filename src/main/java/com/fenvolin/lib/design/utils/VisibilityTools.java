/*
 * Shows and hides one target view so that, once shown, it stays visible for at least HIDE_DELAY_MS
 * before it goes GONE. show2 cancels any pending hide and fade, then posts showRunnable, which
 * records startTime and makes the view opaque and visible unless a hide came first. hide2 drops a
 * pending show and either hides at once or posts hideRunnable for the rest of the minimum time. A
 * hide either fades alpha through hideAnimator or goes straight to setGone. The posted flags,
 * hideRequested and startTime are shared by all these paths.
 */
package com.fenvolin.lib.design.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

public class VisibilityTools {

    private static final String TAG = "VisibilityTools";

    private boolean useAnimation;

    private View target;

    private static final int VISIBLE = 0;

    /**
     * Minimum time in milliseconds a shown view stays up before hide2 may remove it.
     */
    private static final int HIDE_DELAY_MS = 500;

    /**
     * The time when the view was shown by showRunnable
     */
    private long startTime = -1;

    private ObjectAnimator hideAnimator;

    /**
     * True while hideRunnable is queued or its fade runs; setGone clears it, so repeated hide2
     * calls queue only one delayed hide.
     */
    private boolean hidePosted = false;

    /**
     * Set to true when showRunnable is posted, and unset once it has been executed or removed.
     */
    private boolean showPosted = false;

    /**
     * Set by hide2 and cleared by show2, so a show that was already queued does nothing once a
     * hide is requested.
     */
    private boolean hideRequested = false;

    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            // With animation the view goes GONE only when the fade ends, through the animator
            // listener's call to setGone.
            if (useAnimation) {
                hideAnimator.start();
            }else{
                Log.e(TAG,"---- mDelayedHide.run()");
                setGone();
            }
        }
    };

    private final Runnable showRunnable = new Runnable() {
        public void run() {
            Log.e(TAG,"---- mDelayedShow.run()");
            showPosted = false;

            // startTime is set only here, so hide2 measures the minimum time from when the view
            // really became visible; alpha is reset because a finished fade leaves it at 0.
            if (!hideRequested) {
                startTime = System.currentTimeMillis();
                ViewCompat.setAlpha(target, 1.0f);
                setVisibility(VISIBLE);
            }
        }
    };

    public VisibilityTools(View target){
        this(target, true);
    }

    public VisibilityTools(View target, boolean useAnimation){
        this.useAnimation = useAnimation;
        this.target = target;
        target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.e(TAG,"---- onViewDetachedFromWindow()");
            }
        });
        hideAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        hideAnimator.setDuration(400);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e(TAG,"---- anim->gone()");
                setGone();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Last step of every hide path: clearing hidePosted lets a later hide2 queue again, and
     * startTime -1 is what hide2 reads as not shown.
     */
    private void setGone(){
        Log.e(TAG,"---- gone()");
        hidePosted = false;
        startTime = -1;
        setVisibility(View.GONE);
    }

    public void hide2() {
        Log.e(TAG,"---- hide()");
        hideRequested = true;
        // 如果显示操作正在延迟中,则移除显示
        removeCallbacks2(showRunnable);

        // Example: shown at 1000 ms and hidden at 1200 ms gives diff 200, so hideRunnable is
        // posted for 300 ms; with startTime -1 the view is hidden at once.
        long diff = System.currentTimeMillis() - startTime;
        if (diff < HIDE_DELAY_MS && startTime != -1) {
            Log.e(TAG,"---- hide():else "+hidePosted);
            if (!hidePosted) {
                Log.e(TAG,"---- hide():mPostedHide");
                // 显示未满 500ms 时,延迟剩余的时间再隐藏
                postDelayed(hideRunnable, HIDE_DELAY_MS - diff);
                hidePosted = true;
            }
        } else {
            Log.e(TAG,"---- hide():if");
            if (useAnimation) {
                Log.e(TAG,"---- hide():mHideAnim->gone()");
                hideAnimator.start();
            } else {
                Log.e(TAG,"---- hide()->gone()");
                setGone();
            }
        }
    }

    public void show2(){
        Log.e(TAG,"---- show()");
        // Resetting startTime makes a hide2 that arrives before showRunnable runs hide immediately
        // instead of waiting.
        startTime = -1;
        hideRequested = false;
        removeCallbacks2(hideRunnable);

        // Cancelling a running fade still reaches its end callback and so setGone; the queued
        // showRunnable then restores alpha and visibility.
        hideAnimator.cancel();
        if (!showPosted) {
            postDelayed(showRunnable, 0);
            showPosted = true;
        }
    }

    private void removeAllCallbacks() {
        Log.e(TAG,"---- removeCallbacks()");
        removeCallbacks2(hideRunnable);
        removeCallbacks2(showRunnable);
    }

    /**
     * Clears the posted flag that belongs to action, so show2 and hide2 can post it again.
     */
    public boolean removeCallbacks2(Runnable action) {
        if (action == showRunnable) {
            showPosted = false;
        }
        if (action == hideRunnable) {
            hidePosted = false;
        }
        Log.e(TAG,"---- removeCallbacks() "+(action == hideRunnable ? " hide" : " show"));
        return target.removeCallbacks(action);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        return target.postDelayed(action, delayMillis);
    }

    private void setVisibility(int visibility) {
        target.setVisibility(visibility);
    }
}
