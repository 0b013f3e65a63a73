/*
 * Extends the library WebView to open pages described by an Intent, to keep share parameters
 * parsed from page JSON, and to warn about untrusted hosts. loadIntentUrl drives the load.
 * resolveIntentUrl decodes and normalizes the URL, unwraps redirect links and marks the request as
 * GET. appendWfrParam adds the current page's wfr value, and reportCookieState may log missing
 * login cookies. The "extras" bundle is then merged into the intent, and the page is loaded by GET
 * with optional headers or by POST with common parameters. The overridden loadUrl(url, headers)
 * and postUrl pass every such load through showWarningForHost. Share data lives in a ShareHolder
 * that each constructor creates.
 */
package com.fenvolin.qualator.buyer.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.util.UrlUtil;
import com.fenvolin.qualator.buyer.model.WebShareSellerNoteBean;
import com.fenvolin.qualator.buyer.network.NetworkUtil2;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.view.TopSnackBar;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.tool.ShareHelper;
import com.jalnelix.login.WdLogin;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.qualator.lib.webview.util.CookieUtil;
import com.qualator.lib.webview.util.DomainUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView 的基类
 */
public class WDBWebView extends WDWebView {
    protected final static Logger logger = LogUtil.getLogger();

    /**
     * While this is null, no host warnings are shown.
     */
    private TopSnackBar warningTipView;

    private ShareHolder shareHolder;

    /**
     * Last URL opened through loadIntentUrl, with any wfr parameter already appended.
     */
    public String currentUrl;

    /**
     * The intent after its extras were merged; it is stored only when a URL was resolved and
     * loaded.
     */
    private Intent pendingIntent;

    public WDBWebView(Context context) {
        super(context);
        initShareHolder();
    }

    public WDBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShareHolder();
    }

    public WDBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShareHolder();
    }

    public WDBWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initShareHolder();
    }

    public WDBWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces,
                      boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        initShareHolder();
    }

    /**
     * All five constructors call this, so shareHolder is never null once construction finishes.
     */
    private void initShareHolder() {
        shareHolder = new ShareHolder();
    }

    /**
     * 显示警告的 TipView
     */
    public void setWarningTipView(TopSnackBar warningTipView) {
        this.warningTipView = warningTipView;
    }

    /************分享相关代码↓**********************/
    public void handleShareJson(JSONObject json) {
        // The parse result is not acted on, so JSON that lacks a title or content still replaces
        // the stored share bean.
        if (!parseShareJson(json)) {
        }
    }

    private boolean parseShareJson(JSONObject json) {
        return shareHolder.parseShareBean(json);
    }

    /**
     * True after any parse of non-null JSON, including one that returned false.
     */
    public boolean hasShareBean() {
        return shareHolder.hasShareBean();
    }

    /**
     * 获取分享参数
     *
     * @return
     */
    public WebShareSellerNoteBean getShareBean() {
        // Returns null until share JSON has been parsed, and again after clearShareBean.
        return shareHolder.shareBean;
    }

    /**
     * 清除分享参数
     */
    public void clearShareBean() {
        if (shareHolder != null) {
            shareHolder.clear();
        }
    }
    /************分享相关代码↑**********************/


    /**
     * 解析并且加载内部传递的intent
     */
    public String loadIntentUrl(Intent intent) {
        // Returns null and loads nothing when the intent is null or no URL can be resolved from
        // it.
        String intentUrl = null;
        if (intent != null) {
            String resolvedUrl = resolveIntentUrl(intent);
            if (!TextUtils.isEmpty(resolvedUrl)) {
                intentUrl = appendWfrParam(resolvedUrl);
                reportCookieState(intentUrl);
                // 合并 extras 中的额外参数
                intent = mergeExtras(intent);
                // resolveIntentUrl sets this flag when there are no post_params or when a redirect
                // was unwrapped; without the flag the page is loaded by POST.
                boolean isGetRequest = intent.getBooleanExtra("isGetRequest", false);
                if (isGetRequest) {
                    loadIntentUrlWithHeaders(intent, intentUrl);
                } else {
                    postIntentUrl(intent, intentUrl);
                }
                currentUrl = intentUrl;
                pendingIntent = intent;
            }
        }
        return intentUrl;
    }

    /**
     * 追加 wfr 参数
     */
    private static String appendWfrParam(String intentUrl) {
        // wfr is taken from the current page's props and added only when the URL has no wfr yet,
        // so a value already in the URL wins. For example, ".../x?a=1" with wfr "abc" gains
        // wfr=abc, while ".../x?wfr=old" is left unchanged.
        if (WDUT.getCurPageObj() != null) {
            Map<String, String> propsMap = WDUT.getCurPageObj().props;
            if (propsMap != null && propsMap.size() != 0) {
                String wfr = propsMap.get("wfr");

                if (!TextUtils.isEmpty(intentUrl) && !TextUtils.isEmpty(wfr)) {
                    Map<String, String> params = UrlUtil.getQueryParams(intentUrl);
                    if (!params.containsKey("wfr")) {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("wfr", wfr);
                        intentUrl = UrlUtil.appendQueryParams(intentUrl, map);
                    }
                }
            }
        }
        return intentUrl;
    }

    /**
     * 上报 loading WebView 时候应该有而没有 cookie 的情况
     */
    private void reportCookieState(String intentUrl) {
        // This runs only for a logged-in user opening a trusted URL whose cookie host can be
        // derived; it checks the system and X5 cookie stores for the login cookie.
        if (WdLogin.getInstance().isLogin() && DomainUtil.isTrustedUrl(intentUrl)) {
            String loginHost = CookieUtil.getCookieUrl(intentUrl);
            if (!TextUtils.isEmpty(loginHost)) {
                boolean isX5 = getX5WebViewExtension() != null;
                HashMap<String, String> map = new HashMap<>();

                boolean hasSysCookie = true;
                // Before Lollipop, a CookieSyncManager instance must be created before
                // CookieManager is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.createInstance(getContext());
                }
                CookieManager sysCookieManager = CookieManager.getInstance();
                String sysCookie = sysCookieManager.getCookie(loginHost);
                // sys_cookie is "0" when there is no cookie and "1" when cookies exist but none
                // contains "isLogin"; the key is left out when "isLogin" is present.
                if (TextUtils.isEmpty(sysCookie)) {
                    hasSysCookie = false;
                    map.put("sys_cookie", "0");
                } else {
                    if (!sysCookie.contains("isLogin")) {
                        map.put("sys_cookie", "1");
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    com.tencent.smtt.sdk.CookieSyncManager.createInstance(getContext());
                }
                WDCookieManager x5CookieManager = WDCookieManager.getInstance();
                String x5Cookie = x5CookieManager.getCookie(loginHost);
                // The same coding is used for x5_cookie. When the X5 cookie contains "isLogin",
                // the method returns without an event, even if the system cookie was missing.
                if (TextUtils.isEmpty(x5Cookie)) {
                    map.put("x5_cookie", "0");
                } else {
                    if (!x5Cookie.contains("isLogin")) {
                        map.put("x5_cookie", "1");
                    } else {
                        return;
                    }
                }

                // arg1 is 1 when an X5 extension is active and 0 otherwise; the flag passed is
                // true only when the system store returned a non-empty cookie.
                commitCookieEvent(isX5 ? 1 : 0, intentUrl, hasSysCookie, map);
            }
        }
    }

    /**
     * Packs the values into one trace event: arg1 is the X5 flag, arg2 the URL, arg3 the
     * system-cookie flag as "true" or "false", and the map holds the per-store codes.
     */
    private void commitCookieEvent(int isX5, String url, boolean hasCookie, HashMap<String, String> map) {
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
        traceBuilder.setEventId(3504);
        traceBuilder.setArg1(String.valueOf(isX5));
        traceBuilder.setArg2(url);
        traceBuilder.setArg3(String.valueOf(hasCookie));
        traceBuilder.setArgs(map);
        WDUT.commitEvent(traceBuilder);
    }


    /**
     * Post 的方式请求网络
     */
    private void postIntentUrl(Intent intent, String url) {
        // If the cast fails, the exception is caught and postParams stays null.
        HashMap<String, Object> postParams = null;
        if (intent.hasExtra("post_params")) {
            try {
                postParams = (HashMap<String, Object>) intent.getSerializableExtra("post_params");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String encryptFlag = intent.getStringExtra("encrypt_flag");
        // The encryption flag defaults to "1.8.0" when the intent does not supply one.
        if (TextUtils.isEmpty(encryptFlag)) {
            encryptFlag = "1.8.0";
        }

        // A URL outside the trusted domains is posted with no body, so the common parameters and
        // post_params are sent only to trusted domains.
        if (!AppUtil.isTrustDomains(url)) {
            postUrl(url, null);
        } else {
            postUrl(url,
                    NetworkUtil2.buildPostData(NetworkUtil2.getCommonParams(getContext(), true),
                            postParams, encryptFlag).getBytes());
        }

    }

    /**
     * Get 的方式请求网络
     */
    private void loadIntentUrlWithHeaders(Intent intent, String intentUrl) {
        // Without headers the single-argument loadUrl is used, which this class does not override,
        // so the warning is shown explicitly; with headers, the overridden loadUrl shows it.
        Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra("headers");
        if (headers == null || headers.size() == 0) {
            loadUrl(intentUrl);
            showWarningForHost(intentUrl);
        } else {
            loadUrl(intentUrl, headers);
        }
    }

    /**
     * Overridden so that every load with headers also checks the host for a warning.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        showWarningForHost(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
        showWarningForHost(url);
    }

    /**
     * 加载URL前显示网站的警告信息
     */
    private void showWarningForHost(String url) {
        // A warning appears only when a tip view is set, the URL is non-empty and the URL is not
        // trusted; the tip view receives the host parsed from the URL.
        if (warningTipView != null && !TextUtils.isEmpty(url) && !DomainUtil.isTrustedUrl(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            warningTipView.showWarning(host);
        }
    }

    /**
     * Copies the "extras" bundle into the intent's top-level extras; the same intent object is
     * changed and returned.
     */
    private Intent mergeExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("extras");
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * The URL is first decoded and then normalized, and null is returned if any step yields empty
     * text. The method also has a side effect on the intent: it may set the isGetRequest extra
     * that loadIntentUrl reads.
     */
    public String resolveIntentUrl(Intent intent) {
        String intentUrl = null;
        if (intent != null) {
            String uriString = getIntentData(intent);
            if (!TextUtils.isEmpty(uriString)) {
                uriString = HybridUrlUtil.decodeUrl(uriString);
            } else {
                return null;
            }
            if (!TextUtils.isEmpty(uriString)) {
                uriString = HybridUrlUtil.normalizeUrl(uriString);
            } else {
                return null;
            }

            if (!TextUtils.isEmpty(uriString)) {
                intentUrl = uriString;
                HttpUrl httpUrl = HttpUrl.parse(uriString);
                if (httpUrl != null) {
                    // 跳转 url 直接拿到落地页返回
                    String path = httpUrl.encodedPath();
                    // For a path containing "commonserver/common.redirect" with a query such as
                    // url=X, the method returns X decoded and marks the request as GET, skipping
                    // the later checks.
                    if (!TextUtils.isEmpty(path) && path.contains("commonserver/common.redirect")) {
                        String redirectUrl = httpUrl.queryParameter("url");
                        if (!TextUtils.isEmpty(redirectUrl)) {
                            intent.putExtra("isGetRequest", true);
                            return HybridUrlUtil.decodeUrl(redirectUrl);
                        }
                    }
                    // This is reached only when OkHttp can parse the URL as http or https. Other
                    // schemes leave isGetRequest unset, so loadIntentUrl posts them.
                    if (!intent.hasExtra("post_params")) {
                        intent.putExtra("isGetRequest", true);
                    }
                }
            } else {
                return null;
            }
        }
        return intentUrl;
    }

    /**
     * Subclasses can override this to take the URL from somewhere other than the intent's data
     * URI.
     */
    protected String getIntentData(Intent intent) {
        if (intent != null && intent.getData() != null) {
            return intent.getData().toString();
        } else {
            return null;
        }
    }

    /**
     * about:blank 页面不允许返回
     */
    @Override
    public boolean canGoBack() {
        // On about:blank, back navigation is reported as unavailable, whatever the history holds.
        boolean result = false;
        if (!"about:blank".equals(getUrl())) {
            result = super.canGoBack();
        }

        return result;
    }

    /**
     * Holds at most one share bean; each parse replaces it, and clear drops it.
     */
    static class ShareHolder {

        public WebShareSellerNoteBean shareBean;

        public boolean parseShareBean(JSONObject json) {
            boolean result = false;
            if (json != null) {
                shareBean = new WebShareSellerNoteBean();
                shareBean.type = json.optInt("type");
                shareBean.title = json.optString("title");
                shareBean.cmd = json.optString("cmd");
                shareBean.content = json.optString("content");
                // isNull is also true for missing keys, so content_ext and src are assigned only
                // when present and non-null. The other string fields use optString, which gives ""
                // for a missing key.
                if (!json.isNull("content_ext")) {
                    shareBean.content_ext = json.optString("content_ext");
                }
                if (!json.isNull("src")) {
                    shareBean.src = json.optString("src");
                }
                shareBean.url = json.optString("url");
                // A share URL containing the fixed default-logo path is replaced with the helper's
                // default logo URL.
                if (!TextUtils.isEmpty(shareBean.url) && shareBean.url.contains("img.example/shop-logo-default.jpg?")) {
                    shareBean.url = ShareHelper.getDefaultLogoUrl();
                }
                shareBean.miniPath = json.optString("mini_path"); // 小程序路径
                shareBean.miniId = json.optString("mini_id"); // 小程序id
                shareBean.miniWithShareTicket = json.optBoolean("mini_withShareTicket");//小程序的群分享标记
                shareBean.momentsMode = json.optInt("moments_mode"); //朋友圈分享模式
                try {
                    // The list is created first, so scene is never null after parsing. A missing
                    // "scene" key throws and leaves the list empty, and a non-integer element
                    // stops the loop, keeping the entries read before it.
                    shareBean.scene = new ArrayList();
                    JSONArray array = json.getJSONArray("scene");
                    if (array != null) {
                        //noinspection ForLoopReplaceableByForEach
                        for (int i = 0; i < array.length(); i++) {
                            int type = (int) array.get(i);
                            shareBean.scene.add(type);
                        }
                    }
                } catch (Exception ignored) {
                }

                // The result is true only when both title and content are non-empty, although the
                // bean is stored either way.
                result = !TextUtils.isEmpty(shareBean.title) && !TextUtils.isEmpty(shareBean.content);
            }
            return result;
        }

        public boolean hasShareBean() {
            return shareBean != null;
        }

        public void clear() {
            shareBean = null;
        }
    }
}
