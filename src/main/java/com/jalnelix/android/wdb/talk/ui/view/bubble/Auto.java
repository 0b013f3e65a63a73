package com.jalnelix.android.wdb.talk.ui.view.bubble;

/**
 * How BubbleDialog picks its side by itself: UP_AND_DOWN takes above or below the clicked view,
 * whichever has room, in the order of the given positions.
 */
public enum Auto {
    UP_AND_DOWN
}
