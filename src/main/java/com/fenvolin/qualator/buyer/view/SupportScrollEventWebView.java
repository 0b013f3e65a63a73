/*
 * A WebView that reports every scroll-position change to a single optional listener. It passes
 * itself so the listener can read the current scroll state.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SupportScrollEventWebView extends WebView  {

    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled(WebView webView);
    }


    public SupportScrollEventWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null)
            scrollListener.onScrolled(this);
    }
}
