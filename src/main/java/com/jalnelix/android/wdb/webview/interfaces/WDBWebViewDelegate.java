/*
 * Wraps two web view classes behind one API. initWebView builds either a WDBWebView (for the X5 or
 * forced system-core modes) or a WDBSysWebView, and records the choice in useX5WebView. Every
 * later method branches on that flag and forwards to the matching instance, so initWebView must be
 * called before any of them. Construction failures are reported through WebViewHookUtil and
 * retried once; a second failure finishes an Activity context and returns false. Loading a
 * matching share page also changes the active view's user-agent string.
 */
package com.jalnelix.android.wdb.webview.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBSysWebView;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.WDBWebView;
import com.jalnelix.android.wdb.webview.create.WebViewCreator;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.system.SystemWebView;

/**
 * 代理类
 * 外部调用统一使用 WDBWebView， 禁止直接 使用 WDBSysWebView
 */
public class WDBWebViewDelegate {
    /**
     * Defaults to true, so before initWebView every forwarder targets the still-null wdbWebView.
     */
    protected boolean useX5WebView = true;
    protected WDBSysWebView wdbSysWebView;
    protected WDBWebView wdbWebView;
    /**
     * Stored here as well as forwarded to the active view; nothing else in this class reads it.
     */
    protected UrlCheckInterceptor mUrlCheckInterceptor;

    public boolean initWebView(Context context, boolean needX5, boolean isSystem) {
        return initWebView(context, needX5, isSystem, null, null);
    }

    public boolean initWebView(Context context, boolean needX5, boolean isSystem, WebViewCreator<WDBWebView> x5Creator, WebViewCreator<WDBSysWebView> sysCreator) {
        // Set before any construction, so it reflects the choice even if both attempts fail.
        // Example: needX5=false and isSystem=true give true, build the X5 wrapper and then switch
        // WDWebX5 to the system core; both false give false and a WDBSysWebView.
        useX5WebView = needX5 || isSystem;
        try {
            if (needX5) {
                initX5WebView(context, x5Creator);
            } else if (isSystem) {
                initX5WebView(context, x5Creator);
                WDWebX5.getInstance().useSystemCore();
            } else {
                initSysWebView(context, sysCreator);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            WebViewHookUtil.reportWebViewIssue("WebViewCrash", "exception", e.getMessage());
            try {
                if (needX5) {
                    initX5WebView(context, x5Creator);
                } else if (isSystem) {
                    initX5WebView(context, x5Creator);
                    WDWebX5.getInstance().useSystemCore();
                } else {
                    initSysWebView(context, sysCreator);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                WebViewHookUtil.reportWebViewIssue("WebViewCrash2", "exception", e1.getMessage());
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * A supplied creator takes precedence over the default constructor, and the result replaces
     * any view built earlier.
     */
    private void initX5WebView(Context context, WebViewCreator<WDBWebView> creator) {
        if (creator != null) {
            wdbWebView = creator.create(context);
        } else {
            wdbWebView = new WDBWebView(context);
        }
    }

    private void initSysWebView(Context context, WebViewCreator<WDBSysWebView> creator) {
        wdbSysWebView = creator != null ? creator.create(context) : new WDBSysWebView(context);
    }

    /**
     * The bridge, the builder and all forwarders below bind to whichever view useX5WebView
     * selects; only clearCache and clearHistory allow that view to be null.
     */
    public WDBJSBridge createJSBridge() {
        if (useX5WebView) {
            return WDBJSBridge.create(wdbWebView);
        } else {
            return WDBJSBridge.create(wdbSysWebView);
        }
    }

    public WDBWebCreator.WDBWebBuilder createWebBuilder() {
        if (useX5WebView) {
            return WDBWebCreator.with(wdbWebView);
        } else {
            return WDBWebCreator.with(wdbSysWebView);
        }
    }

    public void setWebViewInitStartTime(long time) {
        if (useX5WebView) {
            wdbWebView.setWebViewInitStartTime(time);
        } else {
            wdbSysWebView.setWebViewInitStartTime(time);
        }
    }

    /**
     * 设置 UrlCheckInterceptor
     *
     * @param interceptor UrlCheckInterceptor
     */
    public void setUrlInterceptor(UrlCheckInterceptor interceptor) {
        this.mUrlCheckInterceptor = interceptor;
        if (useX5WebView) {
            wdbWebView.setUrlInterceptor(interceptor);
        } else {
            wdbSysWebView.setUrlInterceptor(interceptor);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (useX5WebView) {
            wdbWebView.setLayoutParams(params);
        } else {
            wdbSysWebView.setLayoutParams(params);
        }
    }

    public void setOverScrollMode(int value) {
        if (useX5WebView) {
            wdbWebView.setOverScrollMode(value);
        } else {
            wdbSysWebView.setOverScrollMode(value);
        }
    }

    /**
     * Either wrapper is returned as a View, so the caller gets one type whatever the flag is.
     */
    public View getWebView() {
        if (useX5WebView) {
            return wdbWebView;
        } else {
            return wdbSysWebView;
        }
    }

    //当前处于系统内核的情况下，不会返回空
    public SystemWebView getSystemWebView() {
        // Only initSysWebView assigns this field, which happens when initWebView ran with needX5
        // and isSystem both false; in every other case it stays null.
        return wdbSysWebView;
    }

    public void reload() {
        if (useX5WebView) {
            wdbWebView.reload();
        } else {
            wdbSysWebView.reload();
        }
    }

    public String getLoadedUrl() {
        if (useX5WebView) {
            return wdbWebView.getLoadedUrl();
        } else {
            return wdbSysWebView.getLoadedUrl();
        }
    }

    public String getUrl() {
        return useX5WebView ? wdbWebView.getUrl() : wdbSysWebView.getUrl();
    }

    public void clearCache() {
        if (useX5WebView) {
            // Null-checked, unlike most forwarders, so this can run after a failed initWebView
            // without throwing.
            if (wdbWebView != null) {
                wdbWebView.clearCache(false);
            }
        } else {
            if (wdbSysWebView != null) {
                wdbSysWebView.clearCache(false);
            }
        }
    }

    public String loadUrlFromIntent(Intent intent) {
        if (useX5WebView) {
            return wdbWebView.loadUrlFromIntent(intent);
        } else {
            return wdbSysWebView.loadUrlFromIntent(intent);
        }
    }

    public void loadUrl(String url) {
        if (useX5WebView) {
            wdbWebView.loadUrl(url);
        } else {
            wdbSysWebView.loadUrl(url);
        }
    }

    public void postUrl(String url, byte[] data) {
        if (useX5WebView) {
            wdbWebView.postUrl(url, data);
        } else {
            wdbSysWebView.postUrl(url, data);
        }
    }

    public void goBack() {
        if (useX5WebView) {
            wdbWebView.goBack();
        } else {
            wdbSysWebView.goBack();
        }
    }

    public void clearHistory() {
        if (useX5WebView) {
            if (wdbWebView != null) {
                wdbWebView.clearHistory();
            }
        } else {
            if (wdbSysWebView != null) {
                wdbSysWebView.clearHistory();
            }
        }
    }

    public boolean canGoBack() {
        if (useX5WebView) {
            return wdbWebView.canGoBack();
        } else {
            return wdbSysWebView.canGoBack();
        }
    }

    public void scrollTo(int x, int y) {
        if (useX5WebView) {
            wdbWebView.scrollTo(x, y);
        } else {
            wdbSysWebView.scrollTo(x, y);
        }
    }

    public void setBlankPageMonitor(WDWebView.ExceptionsMonitor monitor) {
        if (useX5WebView) {
            wdbWebView.setBlankPageMonitor(monitor);
        } else {
            wdbSysWebView.setBlankPageMonitor(monitor);
        }
    }

    //加载url时的回调
    public void onLoadUrl(String url) {
        // Matched by substring anywhere in the URL, so any URL containing that host and path
        // triggers the user-agent change; a null URL is ignored.
        if (url != null && url.contains("h5.partner.example/share_details")) {
            handleMMUserAgent();
        }
    }

    /**
     * Appends a fixed client token to the active view's user-agent string. The marker check before
     * appending stops repeated loads of the matching page from adding the token again. The new
     * value is read back and logged at error level.
     */
    private void handleMMUserAgent() {
        if (useX5WebView) {
            String userAgentString = wdbWebView.getSettings().getUserAgentString();
            if (userAgentString.contains("MicroMessenger")) {
                return;
            }
            String newUserAgent = userAgentString + " MicroMessenger/8.0.10.1960(0x28000A3D)";
            wdbWebView.getSettings().setUserAgentString(newUserAgent);
            Log.e("WDWebView-ua", wdbWebView.getSettings().getUserAgentString());
        } else {
            String userAgentString = wdbSysWebView.getSettings().getUserAgentString();
            if (userAgentString.contains("MicroMessenger")) {
                return;
            }
            String newUserAgent = userAgentString + " MicroMessenger/8.0.10.1960(0x28000A3D)";
            wdbSysWebView.getSettings().setUserAgentString(newUserAgent);
            Log.e("WDWebView-ua", wdbSysWebView.getSettings().getUserAgentString());
        }
    }
}
