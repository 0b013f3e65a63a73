/*
 * Turns the pager's horizontal paging into vertical paging. A page transformer cancels each page's
 * sideways shift and moves it up or down instead, and touch coordinates are swapped so horizontal
 * drag handling reacts to vertical drags. In live landscape mode the pager neither intercepts nor
 * handles touches.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.wdb.melrelor.LiveViewPager.ViewPager;

import melrelor.admin.WdUtils;

public class VerticalViewPager extends ViewPager {

	private Context context = null;
	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public VerticalViewPager(Context context) {
		this(context, null);
		this.context = context;
	}

	public class VerticalPageTransformer implements ViewPager.PageTransformer {

		public static final String TRANSFORM_NAME = "simple";

		@Override
		public void transformPage(View page, float position) {
			// For position -1 on a 1080x1920 page, transX = 1080 cancels the pager's own sideways
			// offset and transY = -1920 places the page directly above.
			float transX = page.getWidth() * -position;
			page.setTranslationX(transX);
			float transY = page.getHeight() * position;
			page.setTranslationY(transY);
			Log.i("VerticalViewPager", "position:" + position + " transX:" + transX + " transY:" + transY);
		}
	}

	private MotionEvent swapTouchAxes(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		float x = event.getX();
		float y = event.getY();
		// Axes are swapped proportionally, so a point halfway down a 1920 px tall, 1080 px wide
		// view (y = 960) becomes x = 540, halfway across.
		float swappedX = (y / height) * width;
		float swappedY = (x / width) * height;
		Log.i("VerticalViewPager", width + ":" + height + " getX:" + x + ":" + y + " swappedX:" + swappedX + ":" + swappedY);
		event.setLocation(swappedX, swappedY);
		return event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (WdUtils.isLiveLandscape((Activity) this.context)) {
			return false;
		}
		boolean intercept = super.onInterceptTouchEvent(swapTouchAxes(event));
		// setLocation changes the event in place. Swapping a second time restores the original
		// coordinates, so children still receive the unswapped event after interception is
		// decided.
		swapTouchAxes(event);
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (WdUtils.isLiveLandscape((Activity) this.context)) {
			return false;
		}
		return super.onTouchEvent(swapTouchAxes(event));
	}



}
