/*
 * Hosts a transparent, scrollbar-free web page for picking an address on a map, bridged to native
 * code through an address-update plugin built from the context and a dismiss plugin that receives
 * this view. Every constructor calls init, which creates the bridge and then passes it with the
 * error, long-click and load listeners to WDBWebCreator. On a request-level error or an HTTP error
 * the view hides itself and detaches from its parent, so a failed page takes no screen space. The
 * item id is only stored and returned for callers; nothing in this class reads it.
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

import melrelor.jsplugins.AddressUpdatePlugin;
import melrelor.orderwebview.WebViewDismissPlugin;

/**
 * @description: 地图选址WebView
 */
public class MapAddressWebView extends WDWebView {

    private WDBJSBridge bridge;
    /**
     * Null until setItemId is called.
     */
    private String itemId;
    public MapAddressWebView(Context context) {
        super(context);
        init();
    }

    public MapAddressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapAddressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * The bridge is built before the creator chain so setJSBridge receives an instance that
     * already has both plugins.
     */
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        bridge = WDBJSBridge.create(this)
                .addPlugin(new AddressUpdatePlugin(getContext()))
                .addPlugin(new WebViewDismissPlugin(this));

        WDBWebCreator.with(this)
                .setErrorListener(new MapAddressErrorListener())
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .setJSBridge(bridge)
                .setLoadListener(new WDBLoadListener(getContext()))
                .createWDWeb();
    }

    /**
     * 凡是webview渲染失败，直接隐藏掉webview
     */
    private class MapAddressErrorListener implements IErrorListener {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Hiding first keeps the view from drawing even while it is still attached.
            setVisibility(GONE);
            // After the first removal the parent is null, so a later error skips removeView
            // instead of failing on a null parent; a non-null parent is cast to ViewGroup.
            if (getParent() != null && getParent() != null) {
                ((ViewGroup) getParent()).removeView(MapAddressWebView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onReceivedHttpError() {
            // Same handling as the request-level error: hide, then detach if still attached.
            setVisibility(GONE);
            if (getParent() != null && getParent() != null) {
                ((ViewGroup) getParent()).removeView(MapAddressWebView.this);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        }
    }

}
