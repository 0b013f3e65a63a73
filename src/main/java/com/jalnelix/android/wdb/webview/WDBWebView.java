package com.jalnelix.android.wdb.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.webview.interfaces.UrlCheckInterceptor;
import com.jalnelix.android.wdb.webview.util.HttpUtil;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The X5 twin of WDBSysWebView: builds its first request from an Intent and lets an optional
 * UrlCheckInterceptor veto header loads and posts.
 */
public class WDBWebView extends WDWebView {

    protected static final Logger logger = LogUtil.getLogger();

    private UrlCheckInterceptor mUrlCheckInterceptor;

    public String mLoadedUrl;

    public WDBWebView(Context context) {
        super(context);
    }

    public WDBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WDBWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }


    public void setUrlInterceptor(UrlCheckInterceptor interceptor) {
        mUrlCheckInterceptor = interceptor;
    }

    /**
     * The order matters here. getFinalUrl may set the isGetRequest extra. The "extras" bundle is
     * merged after that, so its keys overwrite anything set on the intent, including isGetRequest,
     * post_params and headers.
     */
    public String loadUrlFromIntent(Intent i) {
        if (i == null) {
            return null;
        }
        String url = getFinalUrl(i);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = generateWFRUrl(url);
        i = getExtraFromIntent(i);

        // Set before the login check, so getLoadedUrl reports the url even when the page was not
        // loaded.
        mLoadedUrl = url;
        // force need login
        if (url.contains("forceLogin=true")) {
            if (!WdLogin.getInstance().isLogin()) {
                WdLogin.getInstance().jumpToLoginPage(this.getContext());
                return url;
            }
        }

        boolean isGetRequest = i.getBooleanExtra("isGetRequest", false);
        if (isGetRequest) {
            httpGet(i, url);
        } else {
            httpPost(i, url);
        }

        // Catches Throwable so that a tracking failure cannot change the url returned.
        try {
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setArg1(isGetRequest ? "get" : "post")
                    .setArg2(url)
                    .setEventId(3509)
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Adds the current UT page's wfr value unless the url already has a wfr parameter. For
     * example, "path?b=1" with wfr "abc" becomes "path?b=1&wfr=abc".
     */
    private static String generateWFRUrl(String url) {
        String ret = url;
        if (WDUT.getCurPageObj() == null) {
            return ret;
        }
        Map<String, String> properties = WDUT.getCurPageObj().properties;
        if (properties == null || properties.size() == 0) {
            return ret;
        }
        String wfr = properties.get("wfr");
        if (!TextUtils.isEmpty(ret) && !TextUtils.isEmpty(wfr)) {
            Map<String, String> encodeParams = Urls.getEncodeParams(ret);
            if (encodeParams.containsKey("wfr")) {
                return ret;
            }
            Uri uri = Uri.parse(ret);
            Uri.Builder builder = uri.buildUpon();
            ret = builder.appendQueryParameter("wfr", wfr).build().toString();
            return ret;
        }
        return ret;
    }

    private void httpPost(Intent i, String url) {
        HashMap<String, String> postParams = null;
        if (i.hasExtra("post_params")) {
            try {
                // A failed cast leaves postParams null.
                postParams = (HashMap<String, String>) i.getSerializableExtra("post_params");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String encryptFlag = i.getStringExtra("encrypt_flag");
        if (TextUtils.isEmpty(encryptFlag)) {
            encryptFlag = "1.8.0";
        }
        // Params are encrypted and sent only to urls that WDUrlCheck.isTrustUrl accepts. Any other
        // url is posted with no body.
        if (!WDUrlCheck.isTrustUrl(url)) {
            postUrl(url, null);
        } else {
            postUrl(url,
                    HttpUtil.encryPostData(null, postParams, encryptFlag).getBytes());
        }
    }

    private void httpGet(Intent i, String url) {
        Map<String, String> extraHeaders = (Map<String, String>) i
                .getSerializableExtra("headers");

        // A missing or empty headers map falls back to the one-argument loadUrl.
        if (extraHeaders == null || extraHeaders.size() == 0) {
            loadUrl(url);
        } else {
            loadUrl(url, extraHeaders);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // A true result from the interceptor cancels the load.
        if (mUrlCheckInterceptor != null && mUrlCheckInterceptor.intercept(url)) {
            return;
        }
        super.loadUrl(url, headers);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (mUrlCheckInterceptor != null && mUrlCheckInterceptor.intercept(url)) {
            return;
        }
        super.postUrl(url, postData);
    }

    private Intent getExtraFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getBundleExtra("extras");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Returns null when any step yields an empty url. The gooddetailUrl extra wins outright and
     * skips validation, trimming and appendAuthInfo.
     */
    public String getFinalUrl(Intent intent) {
        if (intent == null) {
            return null;
        }

        if (!TextUtils.isEmpty(intent.getStringExtra("gooddetailUrl"))) {
            return intent.getStringExtra("gooddetailUrl");
        }

        String url = getUrl(intent);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = WebViewUtil.validateUrl(url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = WebViewUtil.trimOldRuleUrl(url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return appendAuthInfo(intent, url);
    }

    /**
     * Marks the intent as a GET unless post_params is present, so a POST needs that extra.
     * Redirect urls are unwrapped to their url query value and always use GET. A url that HttpUrl
     * cannot parse is returned unchanged and does not get the flag.
     */
    private String appendAuthInfo(Intent i, String url) {
        String mUrl = null;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        String encodedPath = httpUrl.encodedPath();
        if (!TextUtils.isEmpty(encodedPath) && encodedPath.contains("commonserver/common.redirect")){
            mUrl = httpUrl.queryParameter("url");
            if (!TextUtils.isEmpty(mUrl)) {
                i.putExtra("isGetRequest", true);
                mUrl = WebViewUtil.validateUrl(mUrl);
                return mUrl;
            }
        }
        if (!i.hasExtra("post_params")) {
            i.putExtra("isGetRequest", true);
        }
        return url;
    }

    protected String getUrl(Intent intent) {
        if (intent != null) {
            Uri targetUri = intent.getData();
            if (targetUri != null) {
                return targetUri.toString();
            }
        }
        return null;
    }

    public String getLoadedUrl() {
        if (TextUtils.isEmpty(mLoadedUrl)) {
            return "";
        }
        return mLoadedUrl;
    }

    @Override
    public boolean canGoBack() {
        String currentUrl = this.getUrl();
        // A blank page reports no history, so back navigation does not stop on it.
        if ("about:blank".equals(currentUrl)) {
            return false;
        }
            return super.canGoBack();
    }

    /**
     * True while the page's own content is scrolled to its top, so a pull may refresh.
     */
    public boolean canScrollVerticalInner() {
        return getWebScrollY() <= 0;
    }
}
