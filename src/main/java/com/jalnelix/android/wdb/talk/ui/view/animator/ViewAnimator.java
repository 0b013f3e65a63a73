package com.jalnelix.android.wdb.talk.ui.view.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains property animations on a set of views and plays them together:
 * ViewAnimator.animate(views).slideBottomIn().duration(300L).start().
 */
public class ViewAnimator {

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300L;
    private boolean slideOut;
    private AnimationListener.AnimationStartListener startListener;
    private AnimationListener.AnimationEndListener stopListener;
    private com.jalnelix.android.wdb.talk.ui.view.animator.listener.AnimationEndListener endListener;

    private ViewAnimator(View[] views) {
        this.views = views;
    }

    public static ViewAnimator animate(View[] views) {
        return new ViewAnimator(views);
    }

    private ViewAnimator property(String name, float... values) {
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, name, values));
            }
        }
        return this;
    }

    public ViewAnimator translationX(float... x) {
        return property("translationX", x);
    }

    /**
     * Moves the views up from below their own height into place, fading in.
     */
    public ViewAnimator slideBottomIn() {
        for (View view : views) {
            if (view != null) {
                float height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
                animators.add(ObjectAnimator.ofFloat(view, "translationY", height, 0f));
                animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
            }
        }
        return this;
    }

    /**
     * Moves the views down by their own height, fading out; they are put back in place at the end,
     * so the caller may hide them.
     */
    public ViewAnimator slideBottomOut() {
        slideOut = true;
        for (View view : views) {
            if (view != null) {
                animators.add(ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight()));
                animators.add(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
            }
        }
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator onStart(AnimationListener.AnimationStartListener listener) {
        startListener = listener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.AnimationEndListener listener) {
        stopListener = listener;
        return this;
    }

    public ViewAnimator onEnd(com.jalnelix.android.wdb.talk.ui.view.animator.listener.AnimationEndListener listener) {
        endListener = listener;
        return this;
    }

    public AnimatorSet start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (slideOut) {
                    for (View view : views) {
                        if (view != null) {
                            view.setTranslationY(0f);
                            view.setAlpha(1f);
                        }
                    }
                }
                if (stopListener != null) {
                    stopListener.onStop();
                }
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        set.start();
        return set;
    }
}
