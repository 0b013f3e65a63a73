/*
 * Configures a nested-scrolling X5 WebView for the shop home page: it hides the vertical
 * scrollbar, creates a JS bridge with the shop home page plugin, and builds the web setup with
 * error, load, file chooser, fullscreen video and long-click handlers. setVideoFullscreenViews
 * must be called before init, because init reads the window and container fields when it builds
 * the fullscreen video helper. Until then, those fields are null.
 */
package com.jalnelix.android.wdb.shop.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.Window;

import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.ErrorListener;
import com.qualator.lib.webview.WDWebCreator;

import melrelor.shopbridge.ShopHomePagePlugin;

public class ShopHomePageWebView extends NestedScrollWebView2 {

    private WDBWebCreator webCreator;
    private WDBJSBridge jsBridge;
    private ShopFirstPageLoadListener shopFirstPageLoadListener;
    private Window window;
    private ViewGroup fullscreenContainer, fullscreenVideoHolder;

    public ShopHomePageWebView(Context context) {
        super(context);
    }

    public ShopHomePageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null until init has run.
     */
    public WDBJSBridge getWDBJSBridge() {
        return jsBridge;
    }

    public WDBWebCreator getCreator() {
        return webCreator;
    }

    /**
     * Must be called once after construction. No constructor calls it.
     */
    public void init() {
        setVerticalScrollBarEnabled(false);
        jsBridge = WDBJSBridge.create(this);
        jsBridge.addPlugin(new ShopHomePagePlugin(getContext()));
        shopFirstPageLoadListener = new ShopFirstPageLoadListener(getContext());
        shopFirstPageLoadListener.setAutoUpdatePageName(false);
        // The builder chain records the bridge and each listener, and createWDWeb applies them to
        // this view. The window and containers are read at this point, so setting them later has
        // no effect on this setup.
        webCreator = WDBWebCreator.with(this)
                .setJSBridge(jsBridge)
                .setErrorListener(new ErrorListener())
                .setLoadListener(shopFirstPageLoadListener)
                .setFileChooser(new DefaultFileChooser(getContext()))
                .setVideoFullscreenCompat(new WDWebCreator.VideoFullscreenCompat(window, fullscreenContainer, fullscreenVideoHolder))
                .setLongClickCallback(new DefaultWebViewLongClickListener())
                .createWDWeb();

    }

    public ShopFirstPageLoadListener getShopFirstPageLoadListener() {
        return shopFirstPageLoadListener;
    }

    /**
     * Only stores the views. They take effect only if init runs afterwards.
     */
    public void setVideoFullscreenViews(Window window, ViewGroup fullscreenContainer, ViewGroup fullscreenVideoHolder) {
        this.window = window;
        this.fullscreenContainer = fullscreenContainer;
        this.fullscreenVideoHolder = fullscreenVideoHolder;
    }
}
