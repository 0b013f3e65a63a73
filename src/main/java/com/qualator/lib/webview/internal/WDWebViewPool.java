/*
 * Keeps a process-wide pool of WDWebView instances so pages can reuse an already built view
 * instead of creating a new one. Each view wraps the application context in a
 * MutableContextWrapper. obtain rebinds that wrapper to the requesting activity and moves the view
 * to the active list. recycle rebinds it to the application context and either returns the view to
 * the idle list or destroys it. setContext must be called before warmUp or obtain, since both
 * build views from appContext.
 */
package com.qualator.lib.webview.internal;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.QbSdk;
import com.qualator.lib.webview.WDWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView复用池
 */
public class WDWebViewPool {

    private static WDWebViewPool instance;

    private List<WDWebView> idleViews;
    private List<WDWebView> activeViews;
    /**
     * Upper bound on the idle views that recycle keeps, and the number of views each warmUp call
     * creates.
     */
    private int poolSize = 1;
    private Context appContext;

    private WDWebViewPool() {
        idleViews = new ArrayList<>();
        activeViews = new ArrayList<>();
    }

    public static WDWebViewPool getInstance() {
        if (instance == null) {
            synchronized (WDWebViewPool.class) {
                if (instance == null) {
                    instance = new WDWebViewPool();
                }
            }
        }
        return instance;
    }

    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    public void setContext(Context context) {
        this.appContext = context;
    }

    /**
     * Pre-creates poolSize idle views, but only once the X5 core has finished initialising;
     * otherwise it returns without creating any.
     */
    public void warmUp() {
        if (!QbSdk.isTbsCoreInited()) {
            return;
        }
        for (int i = 0; i < poolSize; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WDWebView webView = new WDWebView(new MutableContextWrapper(appContext));
            webView.setLayoutParams(params);
            idleViews.add(webView);
        }
    }

    public synchronized WDWebView obtain(Activity activity) {
        WDWebView webView;
        // Takes the oldest idle view when one exists; an empty pool still succeeds by creating a
        // fresh view.
        if (idleViews.size() > 0) {
            webView = idleViews.get(0);
            idleViews.remove(0);
        } else {
            webView = new WDWebView(new MutableContextWrapper(appContext));
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(activity);
        activeViews.add(webView);
        return webView;
    }

    public synchronized void recycle(WDWebView webView) {
        webView.resetConfig();
        ViewParent parent = webView.getParent();
        // A view with no ViewGroup parent is dropped from tracking and destroyed rather than
        // pooled.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        } else {
            activeViews.remove(webView);
            webView.destroy();
            return;
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(appContext);
        activeViews.remove(webView);
        // Example with poolSize 1: if one view is already idle, a second recycled view is
        // destroyed instead of kept.
        if (idleViews.size() < poolSize) {
            idleViews.add(webView);
        } else {
            webView.destroy();
        }
    }

    /**
     * Only empties both lists; the views are neither detached nor destroyed here.
     */
    public void clear() {
        idleViews.clear();
        activeViews.clear();
    }

}
