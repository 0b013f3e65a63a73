package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * The scroller StackCardViewPager puts in place of ViewPager's own: every page scroll takes the
 * given duration, whatever the pager asks for.
 */
public class FixedDurationScroller extends Scroller {

    private final int duration;

    public FixedDurationScroller(Context context, int duration) {
        super(context);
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
