/*
 * Hosts a purchase page in a WebView created in code and added to a container, with JsBridge
 * attached for page-to-app calls. onCreate builds the view, applies shared settings and an
 * optional user agent from the Intent, then parseBuyUrl rewrites the "buy_url" extra and
 * loadBuyUrl POSTs its query part to it. Page and navigation events go to helper client and
 * listener classes that receive this activity, and showContent and showError swap the content and
 * error panels. On destroy it records an abandonment unless orderPlaced is set, detaches the
 * bridge and tears down the WebView.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.log.CrashReporter;
import com.fenvolin.payment.util.WebViewUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AbandonTracker;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsAssetReader;
import com.fenvolin.qualator.buyer.view.SafeClickListener;
import com.fenvolin.qualator.buyer.web.JsBridge;

import org.apache.http.util.EncodingUtils;

public class QuickBuyActivity extends BaseActivity {

    WebView webView = null;
    private RelativeLayout webContainer = null;
    private String buyUrl = null;
    private View contentView;
    private View errorView;
    /**
     * Set when loading starts and passed with the URL to the abandonment tracker.
     */
    private long startTime;

    /**
     * If still false at onDestroy, the visit is tracked as abandoned.
     */
    boolean orderPlaced = false;
    Handler uiHandler = new QuickBuyHandler(this);

    private WebViewClient webViewClient = new QuickBuyWebViewClient(this);

    private WebChromeClient webChromeClient = new QuickBuyChromeClient(this);

    JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_buy);

        findViewById(R.id.quick_buy_back).setOnClickListener(new QuickBuyBackListener(this));
        findViewById(R.id.quick_buy_refresh).setOnClickListener(new QuickBuyRefreshListener(this));
        webContainer = findViewById(R.id.quick_buy_webview_container);
        contentView = findViewById(R.id.quck_buy_content);
        errorView = findViewById(R.id.quick_buy_error);
        errorView.setOnClickListener(new SafeClickListener(new QuickBuyRetryListener(this)));

        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, params);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings mWebSettings = webView.getSettings();
        WebViewUtils.initSettings(this, mWebSettings);
        String customUserAgent = getIntent().getStringExtra("userAgent");
        // A non-empty "userAgent" extra replaces the user agent after initSettings has applied the
        // shared settings.
        if (!TextUtils.isEmpty(customUserAgent)) {
            mWebSettings.setUserAgentString(customUserAgent);
        }

        webView.setOnTouchListener(new QuickBuyTouchListener(this));

        jsBridge = new JsBridge(this, webView);
        // The bridge is attached before the first load and detached again in onDestroy.
        jsBridge.attach();

        parseBuyUrl();
        loadBuyUrl();
    }

    @Override
    public boolean onGestureTouch(MotionEvent event) {
        int height = AppUtil.getScreenHeight(this);
        return event.getY() > height / 2;
    }

    @Override
    public boolean shouldBackGesture() {
        return false;
    }

    void setTitleText(String title) {
        TextView titleTv = findViewById(R.id.web_view_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // The title takes half the screen width, such as 540 px on a 1080 px screen, centered in
        // its parent.
        params.width = (int) (0.5 * AppUtil.getScreenWidth(this));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setLayoutParams(params);
        titleTv.setText(title);
    }

    final void showContent() {
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    final void showError() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void parseBuyUrl() {
        buyUrl = getIntent().getStringExtra("buy_url");
        if (TextUtils.isEmpty(buyUrl)) {
            logger.d("buy url is null");
            return;
        }

        if (!buyUrl.startsWith("http")) {
            buyUrl = "http://" + buyUrl;
        }

        if (buyUrl.indexOf("?") < 0) {
            buyUrl += "?";
        }

        if (!buyUrl.endsWith("?")) {
            buyUrl += "&";
        }

        // sid is "t" followed by the device IMEI; it is added after the TTID parameter, and reqID
        // follows only when present.
        String sid = "t" + AppUtil.getIMEI(this);
        buyUrl += AppUtil.getTTIDParam(this) + "&sid=" + sid;
        String reqId = getIntent().getStringExtra("reqID");
        if (!TextUtils.isEmpty(reqId)) {
            buyUrl += "&reqID=" + reqId;
        }
    }

    /**
     * The asset script is wrapped in an immediately invoked function that ends by calling
     * call_entry(), so the script must define it; an empty asset skips this step, though the
     * support-type script is still injected.
     */
    void injectLocalJs(WebView webView) {
        // inject support data type js
        AppUtil.injectSupportTypeJs(webView);

        String jScript = JsAssetReader.read(this, "local_js");
        if (!TextUtils.isEmpty(jScript)) {
            String jsMethod = "javascript: " + "(function(){" + jScript + "\ncall_entry();})()";
            webView.loadUrl(jsMethod);
        }
    }

    private void loadBuyUrl() {
        // startTime is set even when there is no URL, so abandonment tracking always has a start
        // time.
        startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(buyUrl)) {
            return;
        }
        // Splits at the first "?": everything up to and including it is the POST target and the
        // rest is the body; parseBuyUrl guarantees that a non-empty URL contains a "?".
        String url = buyUrl.substring(0, buyUrl.indexOf("?") + 1);
        String param = buyUrl.substring(buyUrl.indexOf("?") + 1);
        webView.postUrl(url, EncodingUtils.getBytes(param, "BASE64"));
    }

    @Override
    protected void onDestroy() {
        if (!orderPlaced) {
            AbandonTracker.getInstance().track(this, buyUrl, "TaobaoBuyActivity", startTime);
        }
        if (jsBridge != null) {
            // The bridge is detached before the WebView it was attached to is destroyed.
            jsBridge.detach();
            jsBridge = null;
        }
        releaseWebView();

        super.onDestroy();
    }

    private void releaseWebView() {
        // The view is removed from its container before it is destroyed; any exception is logged
        // and reported with a flag for whether the app is in the background, and is not rethrown.
        if (webContainer != null && webView != null) {
            try {
                webContainer.removeView(webView);

                if (webView != null) {
                    webView.stopLoading();
                    webView.clearView();
                    webView.clearHistory();
                    webView.destroy();
                    webView = null;
                }
            } catch (Exception e) {
                logger.e("WebViewActivity destroy webview exception", e);
                CrashReporter.report("[crash]-QuickBuyActivity|" + e.getMessage(), !AppUtil.isAppOnForeground(this));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back first walks the WebView's history; only when no history is left does the key go to
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            consumed = true;
        }
        else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }
}
