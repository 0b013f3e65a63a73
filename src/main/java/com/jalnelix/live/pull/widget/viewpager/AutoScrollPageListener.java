package com.jalnelix.live.pull.widget.viewpager;

import androidx.viewpager.widget.ViewPager;

/**
 * While the user drags the pager its automatic turning stops; it starts again once the pager
 * settles.
 */
final class AutoScrollPageListener extends ViewPager.SimpleOnPageChangeListener {

    private final AutoScrollViewPager pager;
    private boolean pausedByDrag;

    AutoScrollPageListener(AutoScrollViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pausedByDrag = true;
            pager.stopAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE && pausedByDrag) {
            pausedByDrag = false;
            pager.startAutoScroll();
        }
    }
}
