package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loading indicator of the lists: the bound image turns round until ended. An image without
 * a picture of its own gets a grey ring.
 */
public class DefaultLoadingAnimation implements ILoadingAnimation {
    private static final long TURN_DURATION_MS = 800;

    private final Context context;
    private final List<LoadingAnimListener> listeners = new CopyOnWriteArrayList<>();
    private ImageView imageView;
    private ObjectAnimator animator;

    public DefaultLoadingAnimation(Context context) {
        this.context = context;
    }

    @Override
    public void bind(ImageView imageView) {
        end();
        this.imageView = imageView;
        if (imageView == null) {
            animator = null;
            return;
        }
        if (imageView.getDrawable() == null) {
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            int density = (int) context.getResources().getDisplayMetrics().density;
            ring.setStroke(Math.max(2, 2 * density), Color.GRAY, 6f * density, 3f * density);
            ring.setSize(24 * density, 24 * density);
            imageView.setImageDrawable(ring);
        }
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        animator.setDuration(TURN_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (LoadingAnimListener listener : listeners) {
                    listener.onAnimStart(DefaultLoadingAnimation.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (LoadingAnimListener listener : listeners) {
                    listener.onAnimEnd(DefaultLoadingAnimation.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    public void end() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    public void reset() {
        end();
        if (imageView != null) {
            imageView.setRotation(0f);
        }
    }

    @Override
    public void addListener(LoadingAnimListener animListener) {
        if (animListener != null && !listeners.contains(animListener)) {
            listeners.add(animListener);
        }
    }

    @Override
    public void removeListener(LoadingAnimListener animListener) {
        listeners.remove(animListener);
    }

    @Override
    public void removeAllListener(LoadingAnimListener animListener) {
        listeners.clear();
    }
}
