/*
 * Builds and wires a web view for one URL. initSecurityDialog creates a URL interceptor that asks
 * the user before leaving for a network address that is not trusted. configWebView then creates
 * the view through a delegate and hands it that interceptor. It also builds the JS bridge and a
 * creator carrying settings, listeners and plugins, and forwards page lifecycle events to a bridge
 * plugin. initSecurityDialog must run before configWebView, or the delegate is given a null
 * interceptor. release and every getter except getUrlInterceptor depend on configWebView having
 * run to its end.
 */
package com.jalnelix.android.wdb.webview.create;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBSysWebView;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.WDBWebView;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.DownloadListener;
import com.jalnelix.android.wdb.webview.impl.H5ErrorListener;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.jalnelix.android.wdb.webview.impl.WDBWebSettings;
import com.jalnelix.android.wdb.webview.interfaces.H5Listener;
import com.jalnelix.android.wdb.webview.interfaces.ITitleChangeListener;
import com.jalnelix.android.wdb.webview.interfaces.UrlCheckInterceptor;
import com.jalnelix.android.wdb.webview.interfaces.WDBWebViewDelegate;
import com.jalnelix.android.wdb.webview.plugin.buyer.Share;
import com.jalnelix.android.wdb.webview.plugin.buyer.UserInfoPlugin;
import com.jalnelix.android.wdb.webview.util.WDBUrlCheckUtils;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.plugin.WebLifeCycleChangePlugin;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.qualator.lib.webview.util.WDUrlCheck;
import com.qualator.lib.webview.util.WDWebUtils;

import org.json.JSONObject;

/**
 * 需要封装大部分的流程;
 * 1、初始化webview;
 * 2、管理JSBridge;
 * 3、安全弹框;
 */
public class WdbWebViewCreateHelper {

    private Context                   context;
    private WDBJSBridge               mJSBridge;
    private WDBLoadListener           mLoadListener;
    private String                    url;
    private UrlCheckInterceptor       mUrlInterceptor;
    private WebLifeCycle              webLifeCycle;
    /**
     * One builder serves every warning; each interception overwrites its message and buttons
     * before a dialog is created from it.
     */
    private AlertDialog.Builder       mCheckDialogBuilder;
    private WDBWebViewDelegate        webViewDelegate;
    /**
     * Set by bindWebViewCreator and read by bindJsWebLifeCycle and release, so it stays null until
     * configWebView reaches that step.
     */
    private WDBWebCreator      mWDWebCreator;


    public WdbWebViewCreateHelper (Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void initSecurityDialog () {
        initSecurityDialog(null);
    }

    /**
     * callBack may be null, and the no-argument overload passes null; the dialog buttons then only
     * open the link or close.
     */
    public void initSecurityDialog (final SecurityClickCallBack callBack) {
        //默认拦截，拦截后进行弹框确认
        mCheckDialogBuilder = new AlertDialog.Builder(context)
            .setTitle("安全提醒");

        // Returns true when the URL is held back and a warning is shown, false to let it through.
        // An empty URL skips both checks and ends at false. A URL that is not a network URI
        // returns false at the first check. A trusted network URL returns false in the else
        // branch, and any other network URL returns true.
        mUrlInterceptor = new UrlCheckInterceptor() {
            @Override
            public boolean intercept (final String url) {

                //除去所有本地资源类型
                if (!TextUtils.isEmpty(url) && !WDUrlCheck.isNetworkUri(Uri.parse(url))) {
                    return false;
                }
                //非信任地址才拦截
                if (!TextUtils.isEmpty(url) && !WDUrlCheck.isTrustUrl(url)) {
                    // The host of the target URL is added after the warning text so the user sees
                    // where the link leads.
                    mCheckDialogBuilder.setMessage(
                        "您正在跳转微店以外的网站！一旦输入银行卡号、支付密码等敏感信息，可能产生无法追回的损失，谨防诈骗！\n" + Uri.parse(url).getHost())
                        .setPositiveButton("打开链接", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Confirming passes the URL to WDBUrlCheckUtils.loadUrlExternal
                                // and then reports allow = true.
                                WDBUrlCheckUtils.loadUrlExternal(context, url);
                                if (callBack != null) callBack.onSecurityCallBack(url, true);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which) {
                            if (callBack != null) callBack.onSecurityCallBack(url, false);
                        }
                    });

                    // A new dialog is created and shown for each interception.
                    mCheckDialogBuilder.create().show();

                    // Logs event 3505 through WDUT, with the intercepted URL as arg1, each time a
                    // warning is shown.
                    TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                    traceBuilder.setEventId(3505);
                    traceBuilder.setArg1(url);
                    WDUT.commitEvent(traceBuilder);

                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Both creators go to the delegate, which chooses between them using WebViewUtil.useX5 and the
     * downgrade flag. If initWebView fails the method returns at once, and the listener, bridge
     * and creator all stay null.
     */
    public void configWebView (WebViewCreator<WDBWebView> x5WebViewCreator,
                               WebViewCreator<WDBSysWebView> sysWebViewCreator,
                               H5ErrorListener.UiCallback errorCallback,
                               InterceptCallbackManager interceptCallbackManager,
                               WDWebCreator.VideoFullscreenCompat videoFullscreenCompat,
                               H5Listener h5Listener) {

        long webviewCreateStartTime = System.currentTimeMillis();
        webViewDelegate = new WDBWebViewDelegate();
        JSONObject webViewConfig = ConfigUtil.getConfig("X5WebViewConfig");
        // Downgrade is allowed unless the "X5WebViewConfig" config exists and sets useX5Downgrade
        // to false; a missing config or a missing key both give true.
        boolean useX5Downgrade = (webViewConfig == null) || webViewConfig.optBoolean("useX5Downgrade", true);
        if (!webViewDelegate.initWebView(context, WebViewUtil.useX5, useX5Downgrade, x5WebViewCreator, sysWebViewCreator))
            return;
        // Only the start time is stored; durationTime is measured just for the debug log below.
        webViewDelegate.setWebViewInitStartTime(webviewCreateStartTime);
        long durationTime = System.currentTimeMillis() - webviewCreateStartTime;
        // The timing and X5 core details are logged only when the app is debuggable.
        if (WDWebUtils.isDebugAble(context)) {
            Log.e("WDWebView_Create", "WebView create time:" + durationTime
                + ";" + "tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes()
                + ";" + "tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }
        webViewDelegate.setUrlInterceptor(mUrlInterceptor);

        // The load listener is created before the bridge, because the title listener and the Share
        // plugin both use it.
        mLoadListener = new WDBLoadListener(context, webViewDelegate);
        webViewDelegate.setLayoutParams(
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewDelegate.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (h5Listener != null)
            mLoadListener.setListener(h5Listener);

        // The bridge is built before the creator, because the creator's builder is handed
        // mJSBridge. The lifecycle is bound last, because it registers itself on mWDWebCreator.
        bindJSBridge(interceptCallbackManager);
        bindWebViewCreator(errorCallback, videoFullscreenCompat);
        // The blank-page monitor does nothing with the URL it is given.
        webViewDelegate.setBlankPageMonitor(new WDWebView.ExceptionsMonitor() {
            @Override
            public void notifyMaybeBlankPage (String url) {
            }
        });

        bindJsWebLifeCycle();
    }

    /**
     * 创建WDBWebCreator对象，并设置webview相关的通用设置
     */
    private void bindWebViewCreator (H5ErrorListener.UiCallback errorCallback,
                                     WDWebCreator.VideoFullscreenCompat videoFullscreenCompat) {

        // Caching in the web settings is switched on or off by WebViewUtil.isEnableCache for this
        // helper's URL.
        WDBWebCreator.WDBWebBuilder creator = webViewDelegate.createWebBuilder()
            .setJSBridge(mJSBridge)
            .setWebSettings(new WDBWebSettings(context, WebViewUtil.isEnableCache(url)))
            .setDownloadListener(new DownloadListener(context))
            .setFileChooser(new DefaultFileChooser(context))
            .setErrorListener(new H5ErrorListener(errorCallback))
            .setLoadListener(mLoadListener);
        // The video fullscreen handler is set only when one is supplied; otherwise the builder
        // keeps whatever it has by default.
        if (videoFullscreenCompat != null) {
            creator.setVideoFullscreenCompat(videoFullscreenCompat);
        }
        creator.setLongClickCallback(new DefaultWebViewLongClickListener());

        mWDWebCreator = creator.createWDWeb();
        // The load listener is bound to the creator only after createWDWeb has built it.
        mLoadListener.bind(mWDWebCreator);
    }

    private void bindJSBridge (InterceptCallbackManager interceptCallbackManager) {

        // The caller's InterceptCallbackManager becomes the bridge's callback manager.
        mJSBridge = webViewDelegate.createJSBridge()
            .setCallbackManager(interceptCallbackManager)
            .setTitleChangeListener(new ITitleChangeListener() {
                @Override
                public boolean onTitleChange (JSONObject param) {
                    // optString returns an empty string for a missing key, so a missing or empty
                    // title leaves the title unchanged and returns false.
                    String title = param.optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        mLoadListener.setTitle(title);
                        return true;
                    }
                    return false;
                }
            })
            .addPlugin(new Share(mLoadListener))
            .addPlugin(new UserInfoPlugin(context));
    }

    /**
     * Each callback looks up the "webviewLifeCycleChange" plugin in the "WDJSBridge" namespace at
     * call time and forwards the event only when the plugin is a WebLifeCycleChangePlugin. Resume
     * maps to foreground, pause to background, and both destroy variants to destroy.
     */
    private void bindJsWebLifeCycle () {
        webLifeCycle = new WebLifeCycle() {
            @Override
            public void onResume () {

                IPlugin lifeCyclePlugin = mJSBridge.getJSBridgeCore().findPlugin("WDJSBridge", "webviewLifeCycleChange");
                if (lifeCyclePlugin != null && lifeCyclePlugin instanceof WebLifeCycleChangePlugin) {
                    ((WebLifeCycleChangePlugin)lifeCyclePlugin).onWebForeground();
                }
            }

            @Override
            public void onPause () {

                IPlugin lifeCyclePlugin = mJSBridge.getJSBridgeCore().findPlugin("WDJSBridge", "webviewLifeCycleChange");
                if (lifeCyclePlugin != null && lifeCyclePlugin instanceof WebLifeCycleChangePlugin) {
                    ((WebLifeCycleChangePlugin)lifeCyclePlugin).onWebBackground();
                }
            }

            // Stop is not forwarded to the plugin.
            @Override
            public void onStop () {

            }

            @Override
            public void onDestroy () {

                IPlugin lifeCyclePlugin = mJSBridge.getJSBridgeCore().findPlugin("WDJSBridge", "webviewLifeCycleChange");
                if (lifeCyclePlugin != null && lifeCyclePlugin instanceof WebLifeCycleChangePlugin) {
                    ((WebLifeCycleChangePlugin)lifeCyclePlugin).onWebDestroy();
                }
            }

            @Override
            public void onDestroy(boolean destroySelf) {
                // destroySelf is ignored; this variant behaves the same as onDestroy().
                IPlugin lifeCyclePlugin = mJSBridge.getJSBridgeCore().findPlugin("WDJSBridge", "webviewLifeCycleChange");
                if (lifeCyclePlugin != null && lifeCyclePlugin instanceof WebLifeCycleChangePlugin) {
                    ((WebLifeCycleChangePlugin)lifeCyclePlugin).onWebDestroy();
                }
            }
        };
        // Registered as an additional lifecycle on the creator.
        mWDWebCreator.addOtherWebLifeCycle(webLifeCycle);
    }

    public WDBWebViewDelegate getWebViewDelegate () {
        return webViewDelegate;
    }

    public WDBLoadListener getLoadListener () {
        return mLoadListener;
    }

    public UrlCheckInterceptor getUrlInterceptor () {
        return mUrlInterceptor;
    }

    public WDBWebCreator getWDWeb () {
        return mWDWebCreator;
    }

    public WDBJSBridge getJSBridge () {
        return mJSBridge;
    }

    /**
     * 执行webview资源销毁操作，比如生命周期回调,JSB插件注销
     */
    public void release () {
        // The steps run in order: stop the load listener, remove all bridge plugins, then destroy
        // with destroySelf = true. Plugins are therefore already removed when the destroy callback
        // runs.
        getLoadListener().onStop();
        getJSBridge().removeAllPlugins();
        getWDWeb().getWebLifeCycle().onDestroy(true);
    }

    public void addPlugin (IPlugin plugin) {
        // A plugin added before the bridge exists is dropped. This happens before configWebView
        // runs, or when initWebView fails.
        if (mJSBridge == null) {
            return;
        }
        mJSBridge.addPlugin(plugin);
    }
}
