// Stand-in for the X5 WebView SDK (com.tencent.smtt): a client extension whose hooks keep the default behaviour.
package com.tencent.smtt.export.external.extension.proxy;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {
    @Override
    public void invalidate() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, View view) {
        return view.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return view.dispatchTouchEvent(event);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
    }

    @Override
    public void computeScroll(View view) {
    }

    @Override
    public void onReceivedViewSource(String source) {
    }
}
