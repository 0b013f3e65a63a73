/*
 * A transparent web view without scrollbars that is wired up at construction with a JS bridge
 * holding two plugins, a long-click handler, a load listener and an error listener. When a
 * resource error or an HTTP error arrives, the error listener removes the view from its parent and
 * hides it, so a failed page leaves no empty area.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.listener.IErrorListener;

import melrelor.orderwebview.CartPromotionRefreshPlugin;
import melrelor.orderwebview.SkuWebViewDismissPlugin;

public class SkuWebView extends WDWebView {

    private WDBJSBridge mJSBridge;

    public SkuWebView(Context context) {
        super(context);
        init();
    }

    public SkuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors. Background 0 is fully transparent. The bridge is built before
     * WDBWebCreator because the creator takes it, and createWDWeb comes last, after every setting
     * has been given.
     */
    private void init() {
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        mJSBridge = WDBJSBridge.create(this)
                .addPlugin(new CartPromotionRefreshPlugin(this))
                .addPlugin(new SkuWebViewDismissPlugin(this));
        WDBWebCreator.with(this)
                .setErrorListener(new WebErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(mJSBridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * Only the resource-error and HTTP-error callbacks act. The other two have empty bodies.
     */
    private class WebErrorListener implements IErrorListener {

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {

        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // Detaching removes the view from layout. The visibility change also hides it when the
            // parent is not a ViewGroup.
            if (getParent() != null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(SkuWebView.this);
            }
            SkuWebView.this.setVisibility(GONE);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        }

        @Override
        public void onReceivedHttpError() {
            // Same handling as a resource error, so an HTTP failure also takes the view off
            // screen.
            if (getParent() != null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(SkuWebView.this);
            }
            SkuWebView.this.setVisibility(GONE);
        }
    }
}
