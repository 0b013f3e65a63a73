/*
 * Connects a JSBridge core to a web view so pages can call native plugins and native code can call
 * back into the page. A create factory picks a loader adapter for the kind of web view, or none
 * for a bare Context. buildJSBridge then attaches a trace hook that reports each bridge event
 * through WDUT, and a security check that reads a whitelist from remote config. handle, callH5 and
 * callPlugin each store a caller tag in mCallerString before forwarding, and the trace hook reads
 * that tag. The listener, callback-manager and id fields are only stored and returned for other
 * code to use.
 */
package com.jalnelix.android.wdb.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.interfaces.IGoBackListener;
import com.jalnelix.android.wdb.webview.interfaces.INativeLogin;
import com.jalnelix.android.wdb.webview.interfaces.ITitleChangeListener;
import com.jalnelix.android.wdb.webview.interfaces.IWebLoader;
import com.jalnelix.android.wdb.webview.util.CommonUtils;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.security.ISecurityCheck;
import com.qualator.lib.wdjsbridge.trace.ITrace;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.qualator.lib.webview.system.SystemWebView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WDBJSBridge {

    /**
     * Adapter over the web view that handle and callH5 pass to the core. It stays null when the
     * bridge is built from a Context or from a null web view: callH5 then does nothing, while
     * handle still forwards the null.
     */
    private IWebLoader mLoader;
    /**
     * Stays null when a constructor gets a null web view, because buildJSBridge is skipped.
     * checkCoreNotNull guards every forwarding method, so those calls silently do nothing.
     */
    private JSBridge mJSBridgeCore;
    private INativeLogin mLoginHandler;
    private ITitleChangeListener mTitleChangeListener;
    private IGoBackListener mGoBackListener;
    private InterceptCallbackManager interceptorCallbackManager;
    private String mWeixinIdString;

    /**
     * UT埋点的参数，记录调用来源
     */
    private String mCallerString = "";

    private WDBJSBridge(Context context) {
        buildJSBridge(context);
    }

    /**
     * On a null web view this logs an error and leaves both mLoader and mJSBridgeCore null, so the
     * bridge stays inert.
     */
    private WDBJSBridge(WDWebView webView) {
        if(null != webView){
            this.mLoader = new JSBridgeWebLoader(webView);
            buildJSBridge(webView.getContext());
        }else{
            CommonUtils.getLogger().e("JSBridge Core init failed! WebView is null!");
        }
    }

    private WDBJSBridge(SystemWebView webView) {
        if(null != webView){
            this.mLoader = new SystemJSBridgeWebLoader(webView);
            buildJSBridge(webView.getContext());
        }else{
            CommonUtils.getLogger().e("JSBridge Core init failed! WebView is null!");
        }
    }

    private void buildJSBridge(Context context) {
        mJSBridgeCore = JSBridge.create(context);
        mJSBridgeCore.setTrace(new ITrace() {

            @Override
            public void trace(Map<String, String> map) {
                // The trace map is read for the keys event, param and result. An event with no
                // param is dropped before anything is tracked.
                if (map == null) {
                    return;
                }
                String key = map.get("event");
                String param = map.get("param");
                if (param == null) {
                    return;
                }
                // 过滤掉过大的 base64
                if (!TextUtils.isEmpty(param)) {
                    // A param longer than 10000 characters that contains "base64" is swapped for
                    // fixed placeholder text, both locally and in the map. That text is not a JSON
                    // object, so the parse below throws and such an event only reaches the logs.
                    if (param.contains("base64") && param.length() > 10000) {
                        Log.e("base64_url", "too large");
                        param = "a base64 url";
                        map.put("param", param);
                    }
                }

                try {
                    // param must be JSON object text, otherwise the JSONException is printed and
                    // nothing is tracked. The event name is copied into the object, and a
                    // non-empty result, which must also be object text, is nested under "result".
                    JSONObject paramobj = new JSONObject(param);
                    paramobj.put("event", key);
                    String result = map.get("result");
                    if (!TextUtils.isEmpty(result)) {
                        paramobj.put("result", new JSONObject(result));
                    }
                    // UNISDKPayService 只记录事件，不带参数
                    paramobj = paramobj.optString("identifier", "").equals(
                            "UNISDKPayService") ? new JSONObject() : paramobj;
                    // Tracked with event id 3116: arg1 is the event name, arg2 the current caller
                    // tag, and args the assembled JSON.
                    WDUT.trackEvent(UTEventInfo.newBuilder().
                            setArg1(key).setArg2(mCallerString).
                            setEventId(3116).
                            setArgs(paramobj).build());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        mJSBridgeCore.setSecurityCheck(new ISecurityCheck() {

            @Override
            public Pair<Boolean, String> getWhiteDomainConfig() {
                // When the config is missing, or lacks a field, whitelisting defaults to enabled
                // with an empty pattern. For example, {"enableWhiteListControl":false} yields the
                // pair (false, "").
                JSONObject config = ConfigUtil.getConfig("kWDBJSBridgeConfig");
                //白名单控制是否启用
                Boolean enableWhiteListControl = true;
                String whiteListURLPattern = "";
                if (config != null) {
                    enableWhiteListControl = config.optBoolean(
                            "enableWhiteListControl", true);
                    whiteListURLPattern = config.optString(
                            "whiteListURLPattern", "");
                }
                return new Pair<Boolean, String>(enableWhiteListControl,
                        whiteListURLPattern);
            }
        });
        CommonUtils.getLogger().e("JSBridge Core init success");
    }

    public static WDBJSBridge create(WDWebView webView) {
        return new WDBJSBridge(webView);
    }

    public static WDBJSBridge create(SystemWebView webView) {
        return new WDBJSBridge(webView);
    }

    /**
     * A Context-only bridge has no loader, so callH5 never runs, while handle and callPlugin still
     * reach the core.
     */
    public static WDBJSBridge create(Context context) {
        return new WDBJSBridge(context);
    }

    public JSBridge getJSBridgeCore() {
        return mJSBridgeCore;
    }

    @Deprecated
    public WDBJSBridge setLoginHandler(INativeLogin handler) {
        this.mLoginHandler = handler;
        return this;
    }

    @Deprecated
    public INativeLogin getLoginHandler() {
        return mLoginHandler;
    }

    public WDBJSBridge setTitleChangeListener(ITitleChangeListener listener) {
        this.mTitleChangeListener = listener;
        return this;
    }

    public ITitleChangeListener getTitleChangeListener() {
        return mTitleChangeListener;
    }

    public IGoBackListener getmGoBackListener() {
        return mGoBackListener;
    }

    public void setmGoBackListener(IGoBackListener mGoBackListener) {
        this.mGoBackListener = mGoBackListener;
    }

    public WDBJSBridge setCallbackManager(InterceptCallbackManager m) {
        this.interceptorCallbackManager = m;
        return this;
    }

    public InterceptCallbackManager getInterceptCallbackManager() {
        return interceptorCallbackManager;
    }

    public WDBJSBridge setWeixinId(String mWeixinIdString) {
        this.mWeixinIdString = mWeixinIdString;
        return this;
    }

    public String getWeixinIdString() {
        return mWeixinIdString;
    }

    /**
     * When the core is null the plugin change is dropped silently. this is returned in either
     * case, so chained calls keep working.
     */
    public WDBJSBridge addPlugin(IPlugin plugin) {
        if (checkCoreNotNull()) {
            mJSBridgeCore.addPlugin(plugin);
        }
        return this;
    }

    public WDBJSBridge removePlugin(IPlugin plugin) {
        if (checkCoreNotNull()) {
            mJSBridgeCore.removePlugin(plugin);
        }
        return this;
    }

    public WDBJSBridge removeAllPlugins() {
        if (checkCoreNotNull()) {
            mJSBridgeCore.removeAllPlugins();
        }
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkCoreNotNull()) {
            mJSBridgeCore.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void handle(String url, String opaque, String... args) {
        if (checkCoreNotNull()) {
            this.mCallerString = String.format("callWebUrl:%s", url);
            mJSBridgeCore.handle(url, opaque, mLoader, args);
        }
    }

    public void callH5(String eventName, JSONObject obj, ICallback callback) {
        // Unlike handle and callPlugin, both callH5 overloads also require a loader, since the
        // core needs it to reach the page.
        if (checkCoreNotNull() && null != this.mLoader) {
            this.mCallerString = "callH5";
            mJSBridgeCore.callH5(eventName, obj, mLoader, callback);
        }
    }

    public void callH5(String namespace, String className, JSONObject obj, ICallback callback) {
        if (checkCoreNotNull() && null != this.mLoader) {
            this.mCallerString = "callH5";
            mJSBridgeCore.callH5(namespace, className, obj, mLoader, callback);
        }
    }

    /**
     * No loader is passed here, so this works for a Context-only bridge too.
     */
    public void callPlugin(String namespace, String plugin, JSONObject obj, ICallback callback) {
        if (checkCoreNotNull()) {
            this.mCallerString = "callPlugin";
            mJSBridgeCore.callPlugin(namespace, plugin, obj, callback);
        }
    }

    public IWebLoader getLoader() {
        return this.mLoader;
    }

    private boolean checkCoreNotNull() {
        return (null != mJSBridgeCore);
    }

    /**
     * Forwards each IWebLoader operation to a WDWebView, with a null guard on every call. With no
     * view, canGoBack is false, getUrl is "", and the other methods do nothing.
     */
    public static class JSBridgeWebLoader implements IWebLoader {

        private final WDWebView mWebView;

        public JSBridgeWebLoader(WDWebView webView) {
            this.mWebView = webView;
        }

        @Override
        public boolean canGoBack() {
            return mWebView != null && mWebView.canGoBack();
        }

        @Override
        public void goBack() {
            if (mWebView != null) {
                mWebView.goBack();
            }
        }

        @Override
        public void loadUrl(String url) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }

        @Override
        public String getUrl() {
            return mWebView != null ? mWebView.getUrl() : "";
        }

        @Override
        public void addWebLifeCycle(WebLifeCycle webLifeCycle) {
            if (mWebView != null) {
                mWebView.addWebLifeCycle(webLifeCycle);
            }
        }

        @Override
        public void removeWebLifeCycle(WebLifeCycle webLifeCycle) {
            if (mWebView != null) {
                mWebView.removeWebLifeCycle(webLifeCycle);
            }
        }
    }

    /**
     * Same forwarding and null handling as JSBridgeWebLoader, but over a SystemWebView.
     */
    public static class SystemJSBridgeWebLoader implements IWebLoader {

        private final SystemWebView mWebView;

        public SystemJSBridgeWebLoader(SystemWebView webView) {
            this.mWebView = webView;
        }

        @Override
        public boolean canGoBack() {
            return mWebView != null && mWebView.canGoBack();
        }

        @Override
        public void goBack() {
            if (mWebView != null) {
                mWebView.goBack();
            }
        }

        @Override
        public String getUrl() {
            return mWebView != null ? mWebView.getUrl() : "";
        }

        @Override
        public void loadUrl(String url) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }

        @Override
        public void addWebLifeCycle(WebLifeCycle webLifeCycle) {
            if (mWebView != null) {
                mWebView.addWebLifeCycle(webLifeCycle);
            }
        }

        @Override
        public void removeWebLifeCycle(WebLifeCycle webLifeCycle) {
            if (mWebView != null) {
                mWebView.removeWebLifeCycle(webLifeCycle);
            }
        }
    }
}
