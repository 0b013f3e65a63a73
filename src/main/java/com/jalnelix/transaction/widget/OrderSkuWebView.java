/*
 * Shows a transparent, scrollbar-free web page for choosing an order item's spec, bridged to
 * native code through a refresh plugin and a dismiss plugin that both receive this view. Every
 * constructor calls init, which builds the bridge and then registers it, along with the error,
 * long-click and load listeners, through WDBWebCreator. When loading fails with a request-level
 * error or an HTTP error, the view hides and removes itself from its parent, so the screen is left
 * without a broken page. The item id is held for other code to set and read; this class never uses
 * it.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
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

import melrelor.orderwebview.OrderSkuRefreshPlugin;
import melrelor.orderwebview.WebViewDismissPlugin;

/**
 * @description: 订单商品规格WebView
 */
public class OrderSkuWebView extends WDWebView {

    private WDBJSBridge bridge;
    /**
     * Stays null until setItemId is called.
     */
    private String itemId;

    public OrderSkuWebView(Context context) {
        super(context);
        init();
    }

    public OrderSkuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderSkuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * The bridge is created before the creator chain because setJSBridge needs the finished bridge
     * with both plugins added.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        bridge = WDBJSBridge.create(this)
                .addPlugin(new OrderSkuRefreshPlugin(this))
                .addPlugin(new WebViewDismissPlugin(this));

        WDBWebCreator.with(this)
                .setErrorListener(new OrderSkuErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(bridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * 凡是webview渲染失败，直接隐藏掉webview
     */
    private class OrderSkuErrorListener implements IErrorListener {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Set to GONE before removal so the view stops drawing and taking space even if it
            // stays attached.
            setVisibility(GONE);
            // A repeated error after removal finds no parent and skips the cast and removeView; a
            // non-null parent is assumed to be a ViewGroup.
            if (getParent() != null && getParent() != null){
                ((ViewGroup)getParent()).removeView(OrderSkuWebView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedHttpError() {
            // Mirrors the request-level error handling: hide, then detach if a parent is still
            // present.
            setVisibility(GONE);
            if (getParent() != null && getParent() != null){
                ((ViewGroup)getParent()).removeView(OrderSkuWebView.this);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        }
    }
}
