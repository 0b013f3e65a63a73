/*
 * Wraps the platform WebView so pages can call into the app through the JS bridge, while every
 * load passes URL checks and carries a referrer header. Construction runs init(), which extends
 * the user agent with app and bridge identifiers, installs an InjectedChromeClient and applies the
 * WebView settings. Requests from pages arrive through IRequestHandler and go to a new
 * RequestDispatcher on each call. loadUrl(String) goes through loadUrl(String, Map), so plain
 * loads also get the block check and referrer headers, and loadUrlSafe adds the safe-URL check on
 * top. destroy() guards teardown with a flag so it runs once.
 */
package com.fenvolin.jsbridge.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolin.Globals;
import com.fenvolin.jsbridge.AppConfig;
import com.fenvolin.jsbridge.InjectedChromeClient;
import com.fenvolin.jsbridge.R;
import com.fenvolin.jsbridge.RequestDispatcher;
import com.fenvolin.jsbridge.cache.CacheCleaner;
import com.fenvolin.jsbridge.callback.LongClickCallback;
import com.fenvolin.jsbridge.util.ActivityResultHelper;
import com.fenvolin.jsbridge.util.UrlSafetyChecker;
import com.fenvolin.jsbridge.util.WarmUpTask;
import com.qualator.lib.jsbridge.core.JSBridge;
import com.qualator.lib.jsbridge.core.JSBridgeResultHandler;
import com.qualator.lib.jsbridge.interfaces.IRequestHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WDWebView extends WebView implements IRequestHandler {
    private static final String TAG = "WDWebView";

    public static final String BRIDGE_NAME = "WDJSBridge";

    /**
     * Prefix that getReferrer() puts in front of the scheme-less referrer taken from the launching
     * Intent.
     */
    private static final String PRE_REFFER = "https://android.shop.example/";

    private InjectedChromeClient mWebChromeClient;

    /**
     * Kept so it can be handed to whichever chrome client is present when it is set.
     */
    public ProgressChangeListener mOnProgressChangeListener;

    public ProgressChangeListener getOnProgressChangeListener() {
        return mOnProgressChangeListener;
    }

    /**
     * Stores the listener and, if a chrome client already exists, forwards it there, since that
     * client is what reports progress.
     */
    public void setOnProgressChangeListener(ProgressChangeListener onProgressChangeListener) {
        this.mOnProgressChangeListener = onProgressChangeListener;
        if (null != mWebChromeClient) {
            mWebChromeClient.setOnProgressChangeListener(mOnProgressChangeListener);
        }
    }

    @Override
    public boolean isSupportFeature(String pluginName, String methodName) {
        // A fresh dispatcher is built for every query, so nothing is kept between calls.
        return new RequestDispatcher().checkSupportFeature(pluginName, methodName);
    }

    @Override
    public void handleRequest(String pluginName, String methodName, JSONObject data, JSBridgeResultHandler handler) {
        new RequestDispatcher().dispatch(this, pluginName, methodName, data, handler);
    }

    public interface ProgressChangeListener {
        /**
         * 进度改变
         *
         * @param view     webView自身
         * @param progress 进度百分比(0-100之间的数值)
         */
        void onProgressChanged(WebView view, int progress);
    }

    public InjectedChromeClient getInjectedChromeClient() {
        return mWebChromeClient;
    }

    /**
     * Makes this view the request handler of the new client before installing it, so bridge calls
     * from the page reach handleRequest().
     */
    public void setInjectedChromeClient(InjectedChromeClient injectedWindowClient) {
        this.mWebChromeClient = injectedWindowClient;
        this.mWebChromeClient.setRequestHandler(this);
        super.setWebChromeClient(injectedWindowClient);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    /**
     * Accepts only WDWebViewClient instances at compile time, while setWebViewClient still takes
     * any client.
     */
    public void setWDWebViewClient(WDWebViewClient client) {
        super.setWebViewClient(client);
    }

    public WDWebView(Context context) {
        super(context);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Must run in every constructor, because the user agent, chrome client and settings are all
     * set up here.
     */
    private void init() {
        String ua = getSettings().getUserAgentString(); // get system user agent
        Log.w(TAG, ua);
        // A "-SNAPSHOT" suffix is dropped, so "1.2.0-SNAPSHOT" becomes "1.2.0" in the user agent.
        String version = getContext().getString(R.string.jsbridge_version);
        if (!TextUtils.isEmpty(version)) {
            if (version.contains("SNAPSHOT")) {
                version = version.replace("-SNAPSHOT", "");
            }
        }
        String packageName = Globals.getApplication().getPackageName();
        // The configured identifier for this package is used, and the package name is the fallback
        // when there is none.
        String app = AppConfig.getInstance().getAppIdentifiers().get(packageName);
        if (TextUtils.isEmpty(app)) {
            app = packageName;
        }
        String appVersionName = Globals.getVersionName();
        if (TextUtils.isEmpty(appVersionName)) {
            appVersionName = "";
        }
        String appId = packageName;
        if (!TextUtils.isEmpty(AppConfig.getInstance().getAppId())) {
            appId = AppConfig.getInstance().getAppId();
        }
        //add app info to user agent
        ua = ua + " " + String.format("WDAPP(%s/%s) Cambridge/%s %s  appid/%s", app, appVersionName, version, JSBridge.userAgentField(), appId);
        getSettings().setUserAgentString(ua);
        Log.w(TAG, getSettings().getUserAgentString());

        mWebChromeClient = new InjectedChromeClient(getContext(), this);
        setWebChromeClient(mWebChromeClient);

        // Hardware layers are used on API 16 and above, except where shouldCloseHA() turns them
        // off.
        if (android.os.Build.VERSION.SDK_INT >= 16 && !shouldCloseHA()) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is enabled only in debuggable builds, and only on
            // KitKat or later, where the call exists.
            if (Globals.isDebugAble()) {
                setWebContentsDebuggingEnabled(true);
            }
        }

        getSettings().setDomStorageEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 开启 Android webview cookies 第三方 跨域
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        getSettings().setJavaScriptEnabled(true);
        // Below Lollipop, plugins and file and content access are switched on. From Lollipop on,
        // mixed content is set to compatibility mode instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setAllowFileAccess(true);
            getSettings().setAllowContentAccess(true);
        } else {
            getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            // Pages loaded from file URLs cannot read other files or other origins.
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The warm-up runs on its own thread so construction does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WarmUpTask.warmUp();
            }
        }).start();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                // Only image hits are reported, and only when a callback is set. The extra, which
                // for images is usually the image URL, is passed on only when present.
                if (result != null && result.getType() == HitTestResult.IMAGE_TYPE && null != getLongclickCallback()) {
                    getLongclickCallback().onHitTestImage();
                    if (result.getExtra() != null) {
                        getLongclickCallback().onHitTestExtra(result.getExtra());
                    }
                }
                // Returning false leaves the long press unconsumed, so default handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * Unlike init(), this falls back to a fixed name rather than the package name when no
     * identifier is configured.
     */
    public String getAppIdentifier(String packageName) {
        String app = AppConfig.getInstance().getAppIdentifiers().get(packageName);
        if (TextUtils.isEmpty(app)) {
            app = "WDBuyer";
        }
        return app;
    }

    public void onStop() {
        CacheCleaner.clear(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean mIsDestroyed = false;

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    @Override
    public void destroy() {
        // The flag makes repeated destroy() calls harmless, and isDestroyed() reports it.
        if (!mIsDestroyed) {
            mIsDestroyed = true;
            doDestroy();
        }
    }

    public void doDestroy() {
        // Any exception during teardown is printed and swallowed, so callers never see a failure
        // here.
        try {
            super.stopLoading();
            super.removeAllViews();
            super.clearCache(true);
            super.destroyDrawingCache();
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when loadUrl was actually called. Blocked, empty or unsafe URLs return
     * false.
     */
    public boolean loadUrlSafe(String url) {
        boolean isLoad = false;
        if (UrlSafetyChecker.isBlockedUrl(url)) {
            return isLoad;
        }
        UrlSafetyChecker.configureSettings(getSettings(), url);
        if (!TextUtils.isEmpty(url)) {
            // For javascript: URLs the safety check applies to the page already shown, because the
            // script runs in that page. Such a URL is let through when nothing is loaded yet.
            if (url.startsWith("javascript")) {
                String currentUrl = getUrl();
                if (TextUtils.isEmpty(currentUrl)) {
                    loadUrl(url);
                    isLoad = true;
                } else {
                    if (UrlSafetyChecker.isSafeUrl(currentUrl)) {
                        loadUrl(url);
                        isLoad = true;
                    }
                }
                return isLoad;
            }
            if (UrlSafetyChecker.isSafeUrl(url)) {
                loadUrl(url);
                isLoad = true;
            } else {
                Log.w(TAG, String.format("current loaded url %s is not safe", url));
            }
        }
        return isLoad;
    }

    private boolean shouldCloseHA() {
        boolean bCloseHA = false;
        // True only below Lollipop and only when the brand is exactly "samsung".
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String brand = android.os.Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                bCloseHA = TextUtils.equals(brand, "samsung");
            }
        }
        return bCloseHA;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        // The helper sees the result first, then the chrome client, which init() guarantees is
        // non-null.
        ActivityResultHelper.handle(requestCode, resultCode, data, context);
        mWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        UrlSafetyChecker.configureSettings(getSettings(), url);
        if (UrlSafetyChecker.isBlockedUrl(url)) {
            return;
        }
        // An unsafe URL is still posted, but without its body.
        if (UrlSafetyChecker.isSafeUrl(url)) {
            super.postUrl(url, postData);
        } else {
            super.postUrl(url, null);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        String referrer = getReferrer();
        if (extraHeaders == null) {
            // A map the caller passes in is changed in place, so it gains both referrer keys.
            extraHeaders = new HashMap<>();
        }
        extraHeaders.put("referrer", referrer);
        extraHeaders.put("x-referer", referrer);
        UrlSafetyChecker.configureSettings(getSettings(), url);
        // The headers and settings are prepared before the block check. A blocked URL simply
        // returns without loading.
        if (UrlSafetyChecker.isBlockedUrl(url)) {
            return;
        }
        super.loadUrl(url, extraHeaders);
    }

    private String getReferrer() {
        Context context = getContext();
        String referrer = "";
        if (context instanceof Activity) {
            referrer = ((Activity) context).getIntent().getStringExtra("referrer");
            if (TextUtils.isEmpty(referrer)) {
                referrer = "";
            }
            if (!TextUtils.isEmpty(referrer)) {
                Uri uri = Uri.parse(referrer);
                String scheme = uri.getScheme();
                referrer = referrer.replace(scheme + "://", "");
            }
        }
        return PRE_REFFER + referrer;
    }

    private LongClickCallback mLongclickCallback;

    public LongClickCallback getLongclickCallback() {
        return mLongclickCallback;
    }

    public void setWDWebViewLongclickCallback(LongClickCallback longclickCallback) {
        this.mLongclickCallback = longclickCallback;
    }
}
