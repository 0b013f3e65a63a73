/*
 * Web view whose constructors all install a callback client that returns false from every boolean
 * touch and over-scroll hook and does nothing in the scroll, invalidate and computeScroll hooks.
 * onTouchEvent and super_onTouchEvent also return false, so the view consumes no touches and
 * Android passes them back up to the parent views.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebViewCallbackClient;
import com.qualator.lib.webview.WDWebView;

public class UntouchableWebView extends WDWebView {

    public UntouchableWebView(Context context) {
        super(context);
        disableTouchEvents();
    }

    public UntouchableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableTouchEvents();
    }

    public UntouchableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableTouchEvents();
    }

    /**
     * Called from every constructor so that each instance gets the client before it can receive
     * events.
     */
    void disableTouchEvents() {
        // disable touch events
        setWebViewCallbackClient(new WebViewCallbackClient() {
            @Override
            public boolean onTouchEvent(MotionEvent motionEvent, View view) {
                return false;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
                return false;
            }

            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
                // do nothing
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
                // do nothing
            }

            @Override
            public void invalidate() {
                // do nothing
            }

            @Override
            public void computeScroll(View view) {
                // do nothing
            }

            @Override
            public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                        int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
                return false;
            }
        });
    }

    @Override
    public boolean super_onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Returning false means this view declines the gesture, so the parent's onTouchEvent handles
     * it and this view gets no further events from that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean shouldFixVideoFlash() {
        return false;
    }
}
