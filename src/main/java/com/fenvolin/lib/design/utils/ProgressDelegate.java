package com.fenvolin.lib.design.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows and hides a progress view without flicker, like ContentLoadingProgressBar: a show is
 * delayed by {@link #MIN_DELAY_MS}, so fast work never shows the view at all, and once shown the
 * view stays for at least {@link #MIN_SHOW_TIME_MS}.
 * <p>
 * For a ViewGroup the children are shown and hidden, not the group itself, so a container that
 * routes its own setVisibility to show and hide (LoadingView) is not called back.
 */
public class ProgressDelegate {

    public static final long MIN_SHOW_TIME_MS = 500;
    public static final long MIN_DELAY_MS = 500;

    private final View view;
    private long startTime = -1;
    private boolean postedHide;
    private boolean postedShow;
    private boolean dismissed;

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            postedHide = false;
            startTime = -1;
            apply(View.GONE);
        }
    };

    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            postedShow = false;
            if (!dismissed) {
                startTime = SystemClock.uptimeMillis();
                apply(View.VISIBLE);
            }
        }
    };

    public ProgressDelegate(View view) {
        this.view = view;
    }

    /** Shows the view after the delay, unless {@link #hide()} comes first. */
    public void show() {
        startTime = -1;
        dismissed = false;
        view.removeCallbacks(delayedHide);
        postedHide = false;
        if (!postedShow) {
            view.postDelayed(delayedShow, MIN_DELAY_MS);
            postedShow = true;
        }
    }

    /** Hides the view, waiting until it has been visible for the minimum time. */
    public void hide() {
        dismissed = true;
        view.removeCallbacks(delayedShow);
        postedShow = false;
        long diff = SystemClock.uptimeMillis() - startTime;
        if (startTime == -1 || diff >= MIN_SHOW_TIME_MS) {
            apply(View.GONE);
            startTime = -1;
        } else if (!postedHide) {
            view.postDelayed(delayedHide, MIN_SHOW_TIME_MS - diff);
            postedHide = true;
        }
    }

    private void apply(int visibility) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setVisibility(visibility);
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    /** Drops pending shows and hides, e.g. when the view is detached. */
    public void cancel() {
        view.removeCallbacks(delayedShow);
        view.removeCallbacks(delayedHide);
        postedShow = false;
        postedHide = false;
    }
}
