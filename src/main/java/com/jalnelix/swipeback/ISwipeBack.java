package com.jalnelix.swipeback;

import android.view.MotionEvent;

/**
 * container Swipe Back interface,the activity should implement the interface
 *
 */
public interface ISwipeBack {

	public boolean supportSlideBack();

	/**
	 * Must call the Activity's default dispatch directly, not route the event back through the
	 * swipe helper.
	 */
	public void superEventDispatch(MotionEvent event);
}
