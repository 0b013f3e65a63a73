// Stand-in for the SmartSwipe library (com.billy.android.swipe): a consumer's listener, by the app's names (b: swipe starts, a: opened, c: closed).
package com.billy.android.swipe;

public interface SwipeListener {

    void b(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void a(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);

    void c(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction);
}
