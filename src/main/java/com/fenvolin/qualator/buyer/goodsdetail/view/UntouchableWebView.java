/*
 * A web view from the com.tencent.smtt.sdk library that reports every touch reaching its own
 * onTouchEvent as unhandled.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class UntouchableWebView extends WebView {
    public UntouchableWebView(Context context) {
        super(context);
    }

    public UntouchableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UntouchableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false means this view never consumes such a touch, so the gesture goes back to the
     * parent, for example a scrolling container around it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
