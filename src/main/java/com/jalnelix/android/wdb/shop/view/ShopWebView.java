/*
 * Web view for shop pages that sets up a JS bridge carrying a HideWebViewPlugin bound to this
 * view, then builds it through WDBWebCreator with error, long-click and load listeners. Some load
 * errors call hide(), which removes the view from layout and passes the caller-assigned type to an
 * optional CloseListener, so the host can tell which web view closed.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;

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
import melrelor.shopbridge.HideWebViewPlugin;

/**
 * 店铺页面中的webview
 *
 */
public class ShopWebView extends WDWebView {

    /**
     * Values for setType; this class only passes the stored value back through onWebViewClose and
     * does not otherwise act on it.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    private WDBJSBridge jsBridge;
    private CloseListener closeListener;
    private int type;

    public ShopWebView(Context context) {
        super(context);
        initWebView();
    }

    public ShopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public ShopWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Called from every constructor; the bridge must exist before WDBWebCreator so it can be
     * handed to setJSBridge, and color 0 makes the background transparent.
     */
    private void initWebView() {
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false); //屏蔽水平滑动条
        setVerticalScrollBarEnabled(false);

        //use bridge
        jsBridge = WDBJSBridge.create(this)
                .addPlugin(new HideWebViewPlugin(this));

        //use wdbweb
        WDBWebCreator.with(this)
                .setErrorListener(new ErrorListener2())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(jsBridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * Sets the view to GONE, then reports type to the listener; type is 0 if setType was never
     * called.
     */
    public void hide() {
        setVisibility(GONE);

        if (closeListener != null) closeListener.onWebViewClose(type);
    }

    public void setOnWebViewCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public interface CloseListener {

        void onWebViewClose(int target);
    }

    /**
     * Only the request-based error and the HTTP error callbacks hide the view; the code-based
     * error and SSL error callbacks do nothing here.
     */
    private class ErrorListener2 implements IErrorListener {

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {

        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            hide();
        }

        @Override
        public void onReceivedHttpError() {
            hide();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        }
    }

}
