/*
 * Reports a scroll position with a top, middle or bottom parallax status.
 */
package com.jalnelix.android.wdb.buyertip.activity;

public interface ParallaxScrollListener {
    void onParallaxScroll(int position, ParallaxStatus parallaxStatus);

    enum ParallaxStatus {
        top, middle, bottom
    }
}
