/*
 * Pull-to-refresh container that allows a pull-down only when the content is scrolled to the top
 * and the gesture is steep enough. For a WDPullDownWebView, it also requires the page's inner
 * scroll check to agree, unless the remote config turns that check off. onInterceptTouchEvent
 * records the gesture angle, and isPullDownRefreshEnabled reads it.
 */
package com.jalnelix.android.wdb.webview.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.webview.WDPullDownWebView;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;

public class WdbWebViewContainer extends WdViewContainer {

	private float mLastX;
	private float mLastY;
	/**
	 * Becomes true once a move in the current gesture has a vertical-to-horizontal ratio above 4.
	 * It is cleared on each ACTION_DOWN.
	 */
	private boolean isReflashAngle = false;
	private boolean fixInnerScroll = true;

	public WdbWebViewContainer(Context context) {
		super(context);
		init();
	}

	public WdbWebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public WdbWebViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}



	private void init() {
		// Read once at construction. A missing or empty value leaves the inner-scroll check on,
		// and any value other than "true" (ignoring case) turns it off.
		String fixH5InnerScroll = ConfigAgent.getConfigParams("kWDNewWebViewAppConfig", "fixH5InnerScroll");
		if (TextUtils.isEmpty(fixH5InnerScroll)) {
			fixInnerScroll = true;
		}else{
			fixInnerScroll = Boolean.parseBoolean(fixH5InnerScroll);
		}

	}

	@Override
	public boolean isPullDownRefreshEnabled() {


		if(!super.isPullDownRefreshEnabled()){
			return false;
		}
		View mWebView;
		// For a web view, the scroll check uses the view returned by getView.
		if(contentView instanceof WebView){
			mWebView=((WebView) contentView).getView();
		}else{
			mWebView= contentView;

		}
		// When the content cannot scroll up, it is already at the top, so a pull may start.
		boolean canVerScroll = mWebView.canScrollVertically(-1);
		boolean isPullable = !canVerScroll;
		isPullable = isPullable && isReflashAngle;
		boolean result = isPullable;
		if(contentView instanceof WDPullDownWebView && fixInnerScroll){

			if(isPullable){
				// The inner check is consulted only after the outer conditions have passed.
				result = isPullable && ((WDPullDownWebView) contentView).canScrollVerticalInner();
			}
		}
		if(result){
			return true;
		}else{
			return false;
		}

	}



	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mLastX = event.getX();
				mLastY = event.getY();
				isReflashAngle = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float currentX = event.getX();
				float currentY = event.getY();

				float deltaX = Math.abs(currentX - mLastX);
				float deltaY = Math.abs(currentY - mLastY);

				// Measured from the ACTION_DOWN point, not the previous move. For example, dy 40
				// and dx 5 give 8, which counts as steep. A dx of 0 gives infinity, and a zero
				// move gives NaN, which fails the test.
				float angle = deltaY / deltaX;
				if(angle>4){
					isReflashAngle = true;
				}
				break;
			}
			default:
				break;
		}

		return super.onInterceptTouchEvent(event);
	}

}
