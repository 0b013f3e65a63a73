/*
 * Decides when the pull-down refresh of a container holding a web view may start. Refresh is
 * allowed only if the base class allows it and either the page is at its top while it can still
 * scroll down, or the current URL of the WDBWebView is in the white list.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.WDBWebView;
import com.fenvolin.qualator.buyer.util.WhiteListUtil;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;

/**
 * webview 如果处于顶部且无法往上滚动，或页面在白名单中，才允许触发拉出下拉刷新
 */
public class WdbWebViewContainer extends WdViewContainer {

    public WdbWebViewContainer(Context context) {
        super(context);
    }

    public WdbWebViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WdbWebViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isPullDownRefreshEnabled() {
        boolean parentEnabled = super.isPullDownRefreshEnabled();
        boolean result = true;
        if (!parentEnabled){
            result = false;
        } else {
            View tempContentView = contentView;
            // A com.tencent.smtt WebView wraps an inner view, so the scroll checks go to the view
            // returned by getView.
            if (tempContentView instanceof WebView){
                tempContentView = ((WebView) contentView).getView();
            }

            // 向上不能滚动 向下能
            if (!tempContentView.canScrollVertically(-1) && tempContentView.canScrollVertically(1)) {
                result = true;
            } else {
                // A page that is not at its top, or one that cannot scroll down such as a short
                // page, refuses refresh unless it is white listed.
                result = false;
                // Any exception here, such as content that is not a WDBWebView, leaves the result
                // false.
                try {
                    if (WhiteListUtil.isInWhiteList(((WDBWebView) contentView).currentUrl)) {
                        result = true; // 白名单页面允许拉出下拉刷新
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }
}
