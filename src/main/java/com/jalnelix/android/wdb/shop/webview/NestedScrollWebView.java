package com.jalnelix.android.wdb.shop.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;

/**
 * Shop web view whose page can take the touch stream for itself: the "intercept_native_scroll"
 * message (a Boolean posted by the shop home-page plugin) keeps the parents from intercepting
 * the gestures that start on it.
 */
public class NestedScrollWebView extends NestedScrollWebView2 {
    private boolean interceptNativeScroll;

    public NestedScrollWebView(Context context) {
        super(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WDMessager.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    public void interceptNativeScrollEvent(WDMessage message) {
        Object value = message == null ? null : message.getValue();
        interceptNativeScroll = value instanceof Boolean && (Boolean) value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (interceptNativeScroll && parent != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
