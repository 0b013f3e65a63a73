/*
 * Turns web view lifecycle callbacks into H5Listener events, routed through an H5ListenerSnapshot
 * so events arriving before a UI listener attaches are buffered. After a page loads, it updates
 * the title and injects the local script into trusted URLs. It also schedules a small scroll on
 * older Android versions and reports once how long a native page jump took. It requests a finish
 * for shop-jump URLs in special mode or for a chain code. Geolocation is granted only to trusted
 * origins. It also wraps an H5ShareAgent whose share data is reset on each page start.
 */
package com.jalnelix.android.wdb.webview.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.fenvolin.qualator.buyer.model.WebShareSellerNoteBean;
import com.jalnelix.android.wdb.webview.interfaces.H5Listener;
import com.jalnelix.android.wdb.webview.interfaces.WDBWebViewDelegate;
import com.jalnelix.android.wdb.webview.util.H5ShareAgent;
import com.jalnelix.android.wdb.webview.util.UrlUtils;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WDBLoadListener extends AbsLoadListener {

    /**
     * Compared as its decimal string "28" against the URL passed to onWithinChain.
     */
    private static final int TYPE_PAGE_CLOSE_BACK_APP = 28;


    private H5ShareAgent mShareAgent;

    private H5ListenerSnapshot mListener;
    protected static final Logger logger = LogUtil.getLogger();

    /**
     * When true, shop-jump URLs become a finish request instead of being loaded.
     */
    private boolean isSpecial = false;


    /**
     * The constructors differ only in whether the superclass gets a Context or a delegate, and in
     * the starting special flag. Each one creates its own share agent and snapshot.
     */
    public WDBLoadListener(Context context) {
        super(context);
        initShareAgent();
        mListener = new H5ListenerSnapshot();
    }

    public WDBLoadListener(Context context, WDBWebViewDelegate delegate) {
        super(delegate);
        initShareAgent();
        mListener = new H5ListenerSnapshot();
    }

    public WDBLoadListener(Context context, boolean special) {
        super(context);
        initShareAgent();
        isSpecial = special;
        mListener = new H5ListenerSnapshot();
    }

    public WDBLoadListener(Context context, boolean special, WDBWebViewDelegate delegate) {
        super(delegate);
        initShareAgent();
        isSpecial = special;
        mListener = new H5ListenerSnapshot();
    }


    /**
     * Returns the buffering snapshot, not the attached listener, so events sent by callers are
     * buffered the same way.
     */
    public H5Listener getSnapshotListener() {
        return mListener;
    }


    public void setSpecial(boolean special) {
        isSpecial = special;
    }


    public void setListener(H5Listener listener) {
        // Attaching replays any state buffered so far into the new listener.
        mListener.setH5Listener(listener);
    }


    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mListener.onModifyTitleReq(title);
        }
    }

    public void shareInfoGotCallback() {
        if (mListener != null) {
            mListener.shareInfoGotCallback();
        }
    }

    public void onStop(){
        if (mListener != null) {
            mListener.onStop();
        }
    }

    /**
     * Makes the jump-time report happen at most once per instance, even over several page loads.
     */
    private boolean hasTracked = false;

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mListener != null) {
                // On API 19 and up, the title is read again after load. The inherited
                // systemWebView, when set, takes priority over the callback's web view here and in
                // the other methods.
                mListener.onModifyTitleReq(systemWebView != null ? systemWebView.getTitle() : webView.getTitle());
            }
        }

        // 上报页面打开时间
        Context context = null;

        // 注入local_js
        injectJs(webView, url);

        // KITKAT及以下延迟手动滚动
        scrollBeforeKITKAT(webView);

        if (systemWebView != null) {
            context = systemWebView.getContext();
        } else {
            context = webView.getContext();
        }
        if (context instanceof Activity && !hasTracked) {
            // The launching intent must carry an elapsedRealtime start value. A missing or zero
            // value skips the report. For example, a start of 10000 and a current time of 10850
            // report 850 ms under event id 3511.
            long start = ((Activity) context).getIntent().getLongExtra("nativePageJumpStart", 0);
            if (start > 0) {
                long costTime = SystemClock.elapsedRealtime() - start;
                Log.e("nativePageJumpCost", "" + costTime);
                Map<String, Object> args = new HashMap<>(2);
                args.put("nativePageJumpStart", costTime);
                args.put("url", url);
                WDUT.trackEvent(UTEventInfo.newBuilder()
                        .setArg1("nativePageJumpStart")
                        .setArgs(args).setEventId(3511).build());
                hasTracked = true;
            }
        }


    }


    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Order matters: the URL is reported first. Share info is then reset and signalled, so
        // listeners refresh against cleared share state. onPageStarted comes last.
        super.onPageStarted(webView, url, bitmap);
        if (mListener != null) {
            mListener.onLoadUrl(url);
        }
        resetShareInfo();
        if (mListener != null) {
            mListener.shareInfoGotCallback();
        }

        if (mListener != null) {
            mListener.onPageStarted();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (mListener != null) {
            mListener.onProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Received titles go through the snapshot, which filters out "about:blank".
        if (mListener != null) {
            mListener.onModifyTitleReq(title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (isSpecial) {
            if (UrlUtils.isGotoShop(url)) {
                if (mListener != null) {
                    mListener.onFinishRequest();
                }
                // Returning true tells the web view the URL was handled, so it is not loaded.
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public boolean onWithinChain(Context context, WebView webView, String url, Map<String, String> extraInfo) {
        // This applies only when the whole URL argument is the string "28".
        if (String.valueOf(TYPE_PAGE_CLOSE_BACK_APP).equals(url)) {
            if (mListener != null) {
                mListener.onFinishRequest();
            }
            return true;
        }
        return super.onWithinChain(context, webView, url, extraInfo);
    }

    private void injectJs(WebView view, String url) {
        // Errors from the trust check or the injection are printed and swallowed, so the rest of
        // onPageFinished still runs.
        try {
            if (WDUrlCheck.isTrustUrl(url)) {
                executeLocalJS(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void executeLocalJS(WebView view) {

        // The support-type script is injected before local_js, which may depend on it.
        WebViewUtil.injectSupportTypeJs(view);
        final String localJs = FileUtil.loadString(systemWebView != null ? systemWebView.getContext() : view.getContext(), "local_js");
        if (!TextUtils.isEmpty(localJs)) {
            final StringBuilder jsBuilder = new StringBuilder();
            // Wraps the file in a function that is called at once and ends by calling
            // call_entry(), which local_js must define. The "\n" keeps a trailing line comment in
            // the file from swallowing that call.
            jsBuilder.append("javascript: (function(){");
            jsBuilder.append(localJs);
            jsBuilder.append("\n");
            jsBuilder.append("call_entry();");
            jsBuilder.append("})()");
            if (systemWebView != null) {
                systemWebView.loadUrl(jsBuilder.toString());
            } else {
                view.loadUrl(jsBuilder.toString());
            }
        }
    }

    private void scrollBeforeKITKAT(final WebView webView) {
        // This covers API 19 and below, so on API 19 both the title refresh and this scroll run.
        // After 500 ms it scrolls to (0, 5) through the snapshot, which buffers the scroll if no
        // listener is attached yet.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (systemWebView != null) {
                systemWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.scroll(0, 5);
                        }
                    }
                }, 500);
            } else {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.scroll(0, 5);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Permission is denied by default, and also if the trust check throws.
        boolean allow = false;
        try {
            allow = WDUrlCheck.isTrustUrl(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The third argument, false, asks the web view not to remember this decision for the
        // origin.
        callback.invoke(origin, allow, false);
    }

    private void initShareAgent() {
        mShareAgent = new H5ShareAgent();
    }

    public void showOption(JSONObject json) {
        if (!initShareBean(json)) {
        }
    }

    private boolean initShareBean(JSONObject json) {
        return mShareAgent.initShareInfo(json);
    }

    /**
     * Returns the same value as enableShare, the agent's share-enabled flag.
     */
    public boolean showShareIcon() {
        return mShareAgent.enableShare();
    }

    public boolean enableShare() {
        return mShareAgent.enableShare();
    }

    @Deprecated
    public WebShareSellerNoteBean getShareBean() {
        return mShareAgent.shareBeen;
    }

    public ShareDO getShareDO() {
        return mShareAgent.newShareBean;
    }

    public JSONObject getH5ShareContext() {
        return mShareAgent.mH5ShareContext;
    }

    public boolean hasShareInfo() {
        // True when either the legacy bean or the newer ShareDO has been set.
        return mShareAgent.shareBeen != null || mShareAgent.newShareBean != null;
    }

    public void resetShareInfo() {
        // The constructors always create the agent, so this guard only matters if the agent is
        // cleared elsewhere.
        if (mShareAgent == null) {
            return;
        }
        mShareAgent.resetShareInfo();
    }

}
