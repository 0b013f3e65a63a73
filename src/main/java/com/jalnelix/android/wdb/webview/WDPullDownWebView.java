package com.jalnelix.android.wdb.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Web view for pages inside a pull-to-refresh container: the container asks it whether the
 * page's content is at its top (canScrollVerticalInner) before it takes a pull.
 */
public class WDPullDownWebView extends WDBWebView {

    public WDPullDownWebView(Context context) {
        super(context);
    }

    public WDPullDownWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDPullDownWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
