package com.fenvolin.qualator.buyer.widget.wheel;

/**
 * Told when the user starts turning the wheel and when it has come to rest.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
