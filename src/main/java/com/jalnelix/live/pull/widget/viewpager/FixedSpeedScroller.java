package com.jalnelix.live.pull.widget.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The pager's scroller with a duration of its own for every page turn.
 */
class FixedSpeedScroller extends Scroller {

    private int duration = 800;

    FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
