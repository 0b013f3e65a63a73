/*
 * Reacts to page-load and navigation callbacks from an X5 or system WebView and decides which
 * navigations stay in the page and which go to native code. shouldOverrideUrlLoading runs a fixed
 * chain of checks: config-listed URLs go to outside apps, special URLs run in-app actions, and a
 * force-login prompt may appear before Nav routing takes over. It records whether the last
 * navigation went native and whether the user tapped something. onPageFinished reads those flags
 * and the URL saved in onPageStarted to close the Activity after an automatic redirect. Page-name
 * and spider_token page arguments are pushed to the analytics layer on every override check.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.jump.JumpUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.ThreadExecutors;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.processor.SchemePreprocessor;
import com.jalnelix.android.wdb.webview.H5Report;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.fenvolin.qualator.buyer.hybrid.bean.WebLoginCallbackInfo;
import com.jalnelix.android.wdb.webview.interfaces.WDBWebViewDelegate;
import com.jalnelix.android.wdb.webview.processor.FeedbackH5Processor;
import com.jalnelix.android.wdb.webview.processor.UrlInterceptorProcessor;
import com.jalnelix.android.wdb.webview.util.UrlUtils;
import com.jalnelix.android.wdb.webview.util.WebViewBlankMonitor;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.listener.ILoadListenerV2;
import melrelor.registry.ItemRegistry;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each callback picks the X5 WebView argument when it is non-null and only falls back to
 * systemWebView otherwise, so one listener serves either engine.
 */
public class AbsLoadListener implements ILoadListenerV2 {
    private static final Logger logger = LogUtil.getLogger();
    /**
     * Host context used for intents, config lookups and dialogs; handleFinishedEvent casts it to
     * Activity, so an auto-closing page needs an Activity here.
     */
    private Context mContext;
    private String mStartUrl;
    /**
     * Set only through bind; while null, redirect detection without a start URL reports no
     * redirect and fonts are never injected.
     */
    private WDWebCreator creator;
    /**
     * Fallback view used when the X5 WebView passed to a callback is null; stays null with the
     * Context constructor.
     */
    public WebView systemWebView;
    // 代码中加载的url是否阻碍页面加载
    public boolean isBlock = true;
    // 上一次跳转是否已被native处理
    private boolean isJumpToNative = false;
    // 页面初始化后用户是否点击某个链接
    private boolean isUserJump = true;
    /**
     * When false, shouldOverrideUrlLoading leaves the analytics page name alone so the host can
     * set its own.
     */
    private boolean autoUpdatePageName = true;

    /**
     * Leaves systemWebView null, so every fallback to the system view does nothing.
     */
    public AbsLoadListener(Context context) {
        this.mContext = context;
    }

    public AbsLoadListener(WebView systemWebView) {
        this.systemWebView = systemWebView;
        mContext = systemWebView.getContext();
    }

    /**
     * systemWebView is taken from the delegate only when it has one; the context always comes from
     * the delegate's main WebView.
     */
    public AbsLoadListener(WDBWebViewDelegate wdbWebViewDelegate) {
        mContext = wdbWebViewDelegate.getWebView().getContext();
        if (wdbWebViewDelegate.getSystemWebView() != null)
            systemWebView = wdbWebViewDelegate.getSystemWebView();
    }

    /**
     * Lazily filled by isOSlink; null means not loaded yet or the last load failed, so loading is
     * tried again on the next navigation.
     */
    private String[] mBlockSchemeList;

    public void bind(WDBWebCreator creator) {
        this.creator = creator;
    }

    /**
     * Splits the semicolon-separated "list" value of the "whiteP" config into URL prefixes, e.g.
     * "a:;b:" gives ["a:", "b:"]. An empty value gives an empty array, which is cached, while any
     * exception gives null, which is not.
     */
    private String[] getBlackList() {
        try {
            String whiteList = ConfigUtil.getConfig("whiteP").optString("list");
            if (!TextUtils.isEmpty(whiteList))
                return whiteList.split(";");
            return new String[0];
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String url, Bitmap bitmap) {
        // Saves the starting URL so onPageFinished can tell whether the page ended somewhere else;
        // isBlock is cleared once a real load begins.
        logger.d("onPageStarted:" + url);
        WebViewBlankMonitor.getInstance().setLastRequestUrl(url);
        isBlock = false;
        this.mStartUrl = url;
    }

    @Override
    public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
        logger.d("onPageFinished:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 页面加载完成后，判断是否由初始url发生了跳转
        handleFinishedEvent(webView, systemWebView, url);
        //在内嵌H5注入字体
        handleFontInject(webView, systemWebView);
    }

    /**
     * Closes the host Activity 500 ms after load when four things hold: the page landed on a
     * different URL than it started with, there is no back history, the last override went to
     * native, and that override did not follow a user tap. This closes a web page left empty after
     * it only bounced the user into a native screen.
     */
    private void handleFinishedEvent(com.tencent.smtt.sdk.WebView webView, WebView systemWebView, String url) {
        boolean isRedirect;
        if (TextUtils.isEmpty(mStartUrl)) {
            // startUrl为空，需要请求creator判定重定向
            isRedirect = judgeRedirectOfficial(url);
        } else {
            // 两个url互不包含时认为页面进行了跳转
            isRedirect = !url.contains(mStartUrl) && !mStartUrl.contains(url);
            // 再比较两个url是否为同一地址
            if (isRedirect) {
                isRedirect = !WebViewUtil.urlsIsSame(url, mStartUrl);
            }
        }
        // The X5 branch returns early, so the system WebView is checked only when no X5 WebView
        // was passed.
        if (webView != null) {
            if (isRedirect && !webView.canGoBack() && isJumpToNative && !isUserJump) {
                // The cast happens now, but finish runs on the view's message queue after the
                // delay.
                final Activity activity = (Activity) mContext;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 500);
            }
            return;
        }
        if (systemWebView != null) {
            if (isRedirect && !systemWebView.canGoBack() && isJumpToNative && !isUserJump) {
                final Activity activity = (Activity) mContext;
                systemWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 500);
            }
        }
    }

    /**
     * Used when onPageStarted never supplied a start URL; asks the bound creator for the recorded
     * request and reports its redirect flag, or false when either is missing.
     */
    private boolean judgeRedirectOfficial(String url) {
        if (creator == null) {
            return false;
        }
        WebResourceRequest request = creator.getRequestDetail(url);
        if (request == null) {
            return false;
        }
        return request.isRedirect();
    }

    /**
     * Runs only when the creator's request interceptor is a FontRequestInterceptor, and adds to
     * the head a style element that declares the font.
     */
    private void handleFontInject(com.tencent.smtt.sdk.WebView webView, WebView systemWebView) {
        if (creator != null && creator.getRequestInterceptor() instanceof FontRequestInterceptor) {
            if (webView != null) {
                // Each script appends an @font-face rule and sets the body font. The second runs
                // after the first, so the body ends up using the medium family, while the normal
                // family stays declared.
                webView.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:wdzh_chinese;src:url('**injection**/WDZHchinese_Normal.otf');}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"wdzh_chinese\";}()");
                webView.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:wdzh_chinese_medium;src:url('**injection**/WDZHchinese_Medium.otf');font-weight:700}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"wdzh_chinese_medium\";}()");
            } else if (systemWebView != null) {
                systemWebView.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:wdzh_chinese;src:url('**injection**/WDZHchinese_Normal.otf');}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"wdzh_chinese\";}()");
                systemWebView.loadUrl("javascript:!function(){s=document.createElement('style');s.innerHTML=\"@font-face{font-family:wdzh_chinese_medium;src:url('**injection**/WDZHchinese_Medium.otf');font-weight:700}\";document.getElementsByTagName('head')[0].appendChild(s);document.getElementsByTagName('body')[0].style.fontFamily = \"wdzh_chinese_medium\";}()");
            }
        }
    }

    /**
     * Returns true when the hit test shows no tapped element (null result or UNKNOWN_TYPE),
     * meaning the navigation was not started by a tap on a link or image.
     */
    private boolean judgeUserJump(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            return webView.getHitTestResult() == null || webView.getHitTestResult().getType() != com.tencent.smtt.sdk.WebView.HitTestResult.UNKNOWN_TYPE ? false : true;
        } else if (systemWebView != null) {
            return systemWebView.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE ? false : true;
        }
        return false;
    }

    @Override
    public void doUpdateVisitedHistory() {

    }

    @Override
    public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {

    }

    @Override
    public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {

    }

    /**
     * Order matters: outside-app whitelist, splash URL, tap detection, config-listed links,
     * about:blank, app scheme, in-page action URLs, force login, then Nav routing. Any earlier
     * match returns before Nav, analytics and the isJumpToNative update run.
     */
    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
        logger.d("start url：" + url);
        // Prefixes from the "threeAppOpenWhiteList" config are opened with a VIEW intent and never
        // loaded in the page; a failing startActivity is only logged and the load is still
        // blocked.
        if (isThreeAppWhiteOpenUrlName(url)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        // A splash URL inside a page closes the host Activity; when the context is not an
        // Activity, the URL continues down the chain.
        if (url.startsWith("weidianbuyer://wdb/splash")) {
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).finish();
                return false;
            }
        }
        // Stored for handleFinishedEvent; it stays at its initial true until the first override
        // check, so no automatic close can happen before it.
        isUserJump = !judgeUserJump(webView);
        Context hostContext = mContext;
        if (webView != null) {
            hostContext = webView.getContext();
        }
        // Config-listed prefixes are handed to an outside app and blocked in the page.
        if (isOSlink(hostContext, url)) {
            return true;
        }
        // about:blank is always blocked from loading through this path.
        if ("about:blank".equals(url)) {
            return true;
        }
        if (SchemePreprocessor.isJalnelixAppScheme(hostContext, url)) {
            return true;
        }
        // 拦截chain类型的url
        if (url.contains("kdssgtb") && url.contains("type")) {
            // Only URLs containing both markers are parsed as in-page actions; if no action runs,
            // the URL falls through to force login and Nav.
            if (processWithinChain(webView, url)) {
                return true;
            }
        }
        // Blocks the load only when the user is logged out, in which case the login flow was
        // started.
        if (url.contains("forcelogin=true")) {
            if (processForceLogin(webView, url)) {
                return true;
            }
        }
        Bundle bundle = new Bundle();
        // Nav gets the current page URL as referrer, read before the navigation happens.
        bundle.putString("referrer", getUrlWrap(webView));
        logger.d("before pending, url is " + url);
        String pendingUrl = getPendingUrl(url);
        logger.d("after pending, url is " + pendingUrl);
        boolean shouldOverrideUrl = false;
        // disallowLoopback is applied only to http/https targets; other schemes are routed without
        // it.
        if (isNetworkUri(Uri.parse(pendingUrl))) {
            shouldOverrideUrl = Nav.from(hostContext).disallowLoopback().withExtras(bundle).toUri(pendingUrl);
        } else {
            shouldOverrideUrl = Nav.from(hostContext).withExtras(bundle).toUri(pendingUrl);
        }
        // Even after Nav handled the URL, the result is replaced by UrlInterceptorProcessor's
        // verdict on the original URL, which can turn it back to false.
        if (shouldOverrideUrl) {
            // 内置api拦截
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (!TextUtils.isEmpty(uri.toString())) {
                    shouldOverrideUrl = UrlInterceptorProcessor.isIntercept(uri);
                }
            }
        }
        // 客服H5始终视为已处理
        if (FeedbackH5Processor.isFeedbackH5(url)) {
            // Feedback pages count as handled whatever Nav or the interceptor decided.
            shouldOverrideUrl = true;
        }
        // 拦截成功后发送相关h5打点
        if (shouldOverrideUrl) {
            sendH5Report(getUrlWrap(webView), url);
        }
        // 更新页面埋点信息
        if (autoUpdatePageName) {
            // Uses the page being left, not the target URL, to name the analytics page.
            updateWebViewPageName(getUrlWrap(webView));
        }
        // 更新自定义埋点
        updateWebViewPageArgs(url);
        // Recorded for onPageFinished, which only auto-closes when the last checked navigation
        // went native.
        isJumpToNative = shouldOverrideUrl;
        return shouldOverrideUrl;
    }

    /**
     * Plain prefix match against each string in the config array; a missing or empty config never
     * matches.
     */
    private boolean isThreeAppWhiteOpenUrlName(String url) {
        JSONArray whiteList = ConfigCenter.getInstance().getConfigSync(mContext, "threeAppOpenWhiteList", JSONArray.class);
        if (whiteList == null || whiteList.size() == 0)
            return false;
        for (int i = 0; i < whiteList.size(); i++) {
            if (url.startsWith(whiteList.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去除url中的spider_token参数
     */
    private String getPendingUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" are returned unchanged because query lookups on them
        // throw in Android's Uri.
        if (uri.isOpaque()) {
            return uri.toString();
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter("spider_token"))) {
            uri = removeParam(uri, "spider_token");
        }
        return uri.toString();
    }

    /**
     * Rebuilds the query without the named keys. Because a HashMap is used, parameter order can
     * change, and a repeated key keeps only its first value.
     */
    private Uri removeParam(Uri uri, String... paramName) {
        if (uri == null) {
            return uri;
        }
        Set<String> paramNames = uri.getQueryParameterNames();
        HashMap<String, String> params = new HashMap<String, String>();
        for (String key : paramNames) {
            // Guard for keys that report no value; such keys are dropped from the rebuilt query.
            if (uri.getQueryParameter(key) == null) {
                continue;
            }
            params.put(key, uri.getQueryParameter(key));
        }
        for (String key : paramName) {
            params.remove(key);
        }
        Uri.Builder builder = uri.buildUpon();
        // The query is cleared and rebuilt from the decoded values, which appendQueryParameter
        // encodes again.
        builder.clearQuery();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    private static boolean isNetworkUri(Uri uri) {
        final String scheme = getSchemeOrNull(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    private static String getSchemeOrNull(Uri uri) {
        return (uri == null) ? null : uri.getScheme();
    }

    /**
     * Takes spider_token from the URL, finds the cookie "__spider__token_" plus that token (token
     * "t1" gives "__spider__token_t1"), decodes it as JSON and pushes its "cur_page_args" object
     * as page properties. Any parse or cast failure is caught and logged, leaving properties
     * unchanged.
     */
    private void updateWebViewPageArgs(String url) {
        try {
            //获取spider_token，解析出埋点信息，设置到埋点组件中
            String spiderToken = Uri.parse(url).getQueryParameter("spider_token");
            if (TextUtils.isEmpty(spiderToken)) {
                return;
            }
            HashMap cookies = WebViewUtil.getCookies(url);
            if (cookies == null || cookies.isEmpty()) {
                return;
            }
            String encodedSpiderToken = (String) cookies.get("__spider__token_" + spiderToken);
            if (TextUtils.isEmpty(encodedSpiderToken)) {
                return;
            }
            // Every "prev" becomes "cur" before decoding, so a stored "prev_page_args" key is read
            // as "cur_page_args" below.
            String decodedSpiderToken = URLDecoder.decode(encodedSpiderToken.replaceAll("prev", "cur"), "utf-8");
            HashMap<String, Object> spiderTokenMap = (HashMap<String, Object>) FastJsonUtil.fromJson(decodedSpiderToken, new TypeReference<HashMap<String, Object>>() {
            });
            JSONObject sdkMap = new JSONObject(spiderTokenMap);
            // Throws ClassCastException, caught below, if the value is not a JSON object.
            JSONObject sdkObj = (JSONObject) sdkMap.get("cur_page_args");
            if (sdkObj != null) {
                Map pageProperties = JSON.parseObject(JSON.toJSONString(sdkObj), Map.class);
                WDUT.updatePageProperties(pageProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateWebViewPageName(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String host = uri.getHost();
                    String path = uri.getPath();
                    if (mContext != null && mContext instanceof Activity) {
                        // Page name is the prefix followed directly by host and path, e.g. host
                        // "a.com" and path "/p" give "wdbuyerh5_a.com/p".
                        WDUT.updatePageName((Activity) mContext, String.format("wdbuyerh5_%s%s", host, path));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For in-app webview route URLs, the report is built from the wrapped "url" query parameter,
     * URL-decoded; if decoding fails the route URL itself is used.
     */
    private void sendH5Report(String referrer, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("weidianbuyer://wdb/webview")) {
            try {
                Uri uri = Uri.parse(url);
                String h5Url = uri.getQueryParameter("url");
                url = URLDecoder.decode(h5Url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports only URLs carrying a spider_token; if parsing throws, the report is still sent.
        try {
            Uri uri = Uri.parse(url);
            String spiderToken = uri.getQueryParameter("spider_token");
            if (TextUtils.isEmpty(spiderToken)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The report runs on a background executor so navigation is not delayed.
        ThreadExecutors.execute(new H5Report(mContext, referrer, url));
    }

    /**
     * True when Nav resolves the URL to a component in this app's package whose class name ends in
     * ".WebViewActivity".
     */
    private boolean isJumpToWebViewActivity(Context hostContext, String url) {
        Intent intent = Nav.from(hostContext).getIntent(Uri.parse(url));
        if (intent != null) {
            ComponentName componentName = intent.getComponent();
            String targetPackageName = componentName.getPackageName();
            String targetClassName = componentName.getClassName();
            String packageName = hostContext.getPackageName();
            if (packageName != null && targetPackageName != null
                    && targetPackageName.startsWith(packageName) && targetClassName != null
                    && targetClassName.startsWith(packageName)
                    && targetClassName.endsWith(".WebViewActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first matching prefix, even when no app can take the intent, so such
     * links are always blocked in the page. If building or starting the intent throws, the loop
     * moves on to later prefixes.
     */
    private boolean isOSlink(Context hostContext, String url) {
        if (mBlockSchemeList == null) {
            mBlockSchemeList = getBlackList();
        }
        if (mBlockSchemeList != null) {
            for (int i = 0; i < mBlockSchemeList.length; i++) {
                if (url.startsWith(mBlockSchemeList[i])) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        //判断是否有app可以处理此Intent
                        if (WebViewUtil.isIntentAvailable(hostContext, intent))
                            hostContext.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the user is logged out, it starts the login check with the URL and the "HZ" channel and
     * reports the navigation as handled; logged-in users pass through.
     */
    private boolean processForceLogin(com.tencent.smtt.sdk.WebView webView, String url) {
        Context hostContext = mContext;
        if (webView != null) {
            hostContext = webView.getContext();
        }
        boolean isLogin = AuthorityManager.isLogin(hostContext);
        if (!isLogin) {
            WebLoginCallbackInfo 	info = new WebLoginCallbackInfo();
            info.url = url;
            info.channel = "HZ";
            WebViewUtil.checkLogin(hostContext, info);
            return true;
        }
        return false;
    }

    /**
     * Query values are decoded before dispatch, and "startUrl" is set to the full URL, replacing
     * any query parameter of that name.
     */
    private boolean processWithinChain(com.tencent.smtt.sdk.WebView webView, String url) {
        Map<String, String> paramMap = UrlUtils.parseParamsFromUrl(url);
        if (paramMap == null || paramMap.isEmpty()) {
            return false;
        }
        // 参数解码
        Set<String> keyset = paramMap.keySet();
        for (String key : keyset) {
            paramMap.put(key, RouteUtils.decodeStr(paramMap.get(key)));
        }
        paramMap.put("startUrl", url);
        String actionType = paramMap.get("type");
        Context hostContext = mContext;
        if (webView != null) {
            hostContext = webView.getContext();
        }
        return onWithinChain(hostContext, webView, actionType, paramMap);
    }

    /**
     * Public so subclasses can override the action dispatch. The four known type values run local
     * actions and return true, while any other type is passed to JumpUtil with the original URL,
     * and its result decides whether the load is blocked.
     */
    public boolean onWithinChain(Context hostContext, com.tencent.smtt.sdk.WebView webView, String type, Map<String, String> paramMap) {
        if (paramMap == null || paramMap.size() == 0) {
            return false;
        }
        String key = "";
        // Copies the "content" parameter to the clipboard.
        if (String.valueOf(52).equals(type)) {
            key = "content";
            AppUtil.copyToClipboard(paramMap.get(key));
        } else if (String.valueOf(69).equals(type)) {
            key = "func";
            String func = paramMap.get(key);
            // The regex admits only dotted JavaScript identifiers such as "a.b_c", so the injected
            // script can only call a named function with the package name as its single string
            // argument.
            if (!TextUtils.isEmpty(func) && func.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                loadWrap(webView, "javascript: " + func + "('" + hostContext.getPackageName() + "');");
            }
        } else if (String.valueOf(415).equals(type)) {
            // Clears every entry in the item registry.
            ItemRegistry.getInstance().clearAll();
        } else if (String.valueOf(420).equals(type)) {
            // Copies the "id" parameter and offers to open WeChat.
            key = "id";
            String id = paramMap.get(key);
            copyToClipboardAndToWx(hostContext, id);
        } else {
            return JumpUtil.isJumpToApp(hostContext, paramMap.get("startUrl"), 2, null);
        }
        return true;
    }

    /**
     * Loads into the X5 view when given, else the system view, else does nothing.
     */
    private void loadWrap(com.tencent.smtt.sdk.WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else if (systemWebView != null) {
            systemWebView.loadUrl(url);
        }
    }

    /**
     * Returns an empty string when neither view is available, which the analytics helpers treat as
     * nothing to do.
     */
    private String getUrlWrap(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            return webView.getUrl();
        } else if (systemWebView != null) {
            return systemWebView.getUrl();
        }
        return "";
    }

    public boolean isAutoUpdatePageName() {
        return autoUpdatePageName;
    }

    public void setAutoUpdatePageName(boolean autoUpdatePageName) {
        this.autoUpdatePageName = autoUpdatePageName;
    }

    /**
     * Without a clipboard service nothing is copied and no dialog is shown.
     */
    private void copyToClipboardAndToWx(final Context hostContext,String id) {
        ClipboardManager cmb = (ClipboardManager) hostContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb == null) return;
        BuyerProxy.setPrimaryClip(cmb, ClipData.newPlainText(null, id));
        CommonDialog.newInstance().setTitleTextById(hostContext, R.string
                .wdb_webview_seller_towx_title).setCommonButtonText("去微信").setBodyTextById(hostContext, R.string.wdb_webview_seller_towx_msg)
                .setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installation is checked on each tap, so a missing app shows a toast instead of
                // an open attempt.
                IWXAPI iwxApi = WXAPIFactory.createWXAPI(hostContext, "YOUR_WECHAT_APP_ID", false);
                if (!iwxApi.isWXAppInstalled()) {
                    ToastManager.appDefaultToast(hostContext,hostContext.getString(R.string.wdb_webview_no_weixin));
                } else {
                    WDUT.commitClickEvent("dzbj_weixin");
                    iwxApi.openWXApp();
                }
            }
        }).showDialog(hostContext);
    }
}
