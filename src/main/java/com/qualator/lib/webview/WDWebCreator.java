package com.qualator.lib.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.IRequestInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.external.IWebSettingsCallback;
import com.qualator.lib.webview.external.listener.IDownloadListener;
import com.qualator.lib.webview.external.listener.IErrorListener;
import com.qualator.lib.webview.external.listener.IFileChooser;
import com.qualator.lib.webview.external.listener.IFixErrorListener;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.external.listener.ILoadListenerV2;
import com.qualator.lib.webview.external.listener.ILongClickListener;
import com.qualator.lib.webview.internal.WDWebChromeClient;
import com.qualator.lib.webview.internal.WDWebChromeClientVideoCompat;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.qualator.lib.webview.system.SystemWebView;
import com.qualator.lib.webview.util.ParamInfo;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up one web view (the X5 WDWebView or a SystemWebView) from a WebBuilder: settings, user
 * agent, the clients that pass page events to the listeners, bridge prompts to the protocol
 * interceptor and navigations to the registered URL interceptors, and the page lifecycle.
 */
public class WDWebCreator {

    /**
     * Where a page's full-screen video goes: the window, the view hidden meanwhile and the view
     * that holds the video.
     */
    public static class VideoFullscreenCompat {
        private final Window activityWindow;
        private final View activityNonVideoView;
        private final ViewGroup activityVideoView;
        private View loadingView;

        public VideoFullscreenCompat(Window window, View nonVideoView, ViewGroup videoView) {
            this.activityWindow = window;
            this.activityNonVideoView = nonVideoView;
            this.activityVideoView = videoView;
        }

        public VideoFullscreenCompat(Window window, View nonVideoView, ViewGroup videoView, View loadingView) {
            this(window, nonVideoView, videoView);
            this.loadingView = loadingView;
        }

        public Window getActivityWindow() {
            return activityWindow;
        }

        public View getActivityNonVideoView() {
            return activityNonVideoView;
        }

        public ViewGroup getActivityVideoView() {
            return activityVideoView;
        }

        public View getLoadingView() {
            return loadingView;
        }
    }

    /**
     * Collects the parts of a web view; createWDWeb() builds it.
     */
    public static class WebBuilder {
        WDWebView webView;
        SystemWebView systemWebView;
        ViewGroup layoutParent;
        ViewGroup.LayoutParams layoutParams;
        IWebSettingsCallback webSettingsCallback;
        ILoadListener loadListener;
        IErrorListener errorListener;
        IFileChooser fileChooser;
        ILongClickListener longClickListener;
        IDownloadListener downloadListener;
        IRequestInterceptor requestInterceptor;
        IUTInterceptor utInterceptor;
        IProtocolInterceptor protocolInterceptor;
        VideoFullscreenCompat videoFullscreenCompat;

        public WebBuilder(Activity activity) {
            this.webView = WDWebX5.getInstance().getWebView(activity);
        }

        public WebBuilder(WDWebView webView) {
            this.webView = webView;
        }

        public WebBuilder(SystemWebView systemWebView) {
            this.systemWebView = systemWebView;
        }

        public WebBuilder setLayoutParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.layoutParent = parent;
            this.layoutParams = params;
            return this;
        }

        public WebBuilder setWebSettings(IWebSettingsCallback callback) {
            this.webSettingsCallback = callback;
            return this;
        }

        public WebBuilder setLoadListener(ILoadListener listener) {
            this.loadListener = listener;
            return this;
        }

        public WebBuilder setErrorListener(IErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public WebBuilder setFileChooser(IFileChooser fileChooser) {
            this.fileChooser = fileChooser;
            return this;
        }

        public WebBuilder setLongClickCallback(ILongClickListener longClickCallback) {
            this.longClickListener = longClickCallback;
            return this;
        }

        public WebBuilder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public WebBuilder setRequestInterceptor(IRequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public WebBuilder setUTInterceptor(IUTInterceptor utInterceptor) {
            this.utInterceptor = utInterceptor;
            return this;
        }

        public WebBuilder setProtocolInterceptor(IProtocolInterceptor protocolInterceptor) {
            this.protocolInterceptor = protocolInterceptor;
            return this;
        }

        public WebBuilder setVideoFullscreenCompat(VideoFullscreenCompat videoFullscreenCompat) {
            this.videoFullscreenCompat = videoFullscreenCompat;
            return this;
        }

        public WDWebCreator createWDWeb() {
            return new WDWebCreator(this);
        }
    }

    public static WebBuilder with(Activity activity) {
        return new WebBuilder(activity);
    }

    public static WebBuilder with(WDWebView webView) {
        return new WebBuilder(webView);
    }

    public static WebBuilder with(SystemWebView webView) {
        return new WebBuilder(webView);
    }

    private final WDWebView mWebView;
    private final SystemWebView mSystemWebView;
    private final boolean mSaveEnable;
    protected IFileChooser mFileChooser;
    protected IRequestInterceptor mRequestInterceptor;
    private final ILoadListener mLoadListener;
    private final IErrorListener mErrorListener;
    private final IProtocolInterceptor mProtocolInterceptor;
    private final IUTInterceptor mUTInterceptor;
    private final IDownloadListener mDownloadListener;
    private final ILongClickListener mLongClickListener;
    private final List<WebLifeCycle> mOtherLifeCycles = new ArrayList<>();
    private final java.util.Map<String, WebResourceRequest> mRequests = new java.util.LinkedHashMap<String, WebResourceRequest>() {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<String, WebResourceRequest> eldest) {
            return size() > 20;
        }
    };
    private WDWebChromeClient mChromeClient;
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle() {
        @Override
        public void onResume() {
            if (mWebView != null) {
                mWebView.onResume();
            } else if (mSystemWebView != null) {
                mSystemWebView.onResume();
            }
            for (WebLifeCycle lifeCycle : allLifeCycles()) {
                lifeCycle.onResume();
            }
        }

        @Override
        public void onPause() {
            if (mWebView != null) {
                mWebView.onPause();
            } else if (mSystemWebView != null) {
                mSystemWebView.onPause();
            }
            for (WebLifeCycle lifeCycle : allLifeCycles()) {
                lifeCycle.onPause();
            }
        }

        @Override
        public void onStop() {
            for (WebLifeCycle lifeCycle : allLifeCycles()) {
                lifeCycle.onStop();
            }
        }

        @Override
        public void onDestroy() {
            onDestroy(false);
        }

        /**
         * Tells every listener; with forceDestroy the web view itself is released too.
         */
        @Override
        public void onDestroy(boolean forceDestroy) {
            for (WebLifeCycle lifeCycle : allLifeCycles()) {
                lifeCycle.onDestroy(forceDestroy);
            }
            mOtherLifeCycles.clear();
            if (forceDestroy) {
                if (mWebView != null) {
                    WDWebX5.getInstance().clearWebView(mWebView);
                } else if (mSystemWebView != null) {
                    mSystemWebView.destroy();
                }
            }
        }
    };

    public WDWebCreator(WebBuilder builder) {
        this(builder, false);
    }

    public WDWebCreator(WebBuilder builder, boolean ifSaveEnable) {
        this.mWebView = builder.webView;
        this.mSystemWebView = builder.systemWebView;
        this.mSaveEnable = ifSaveEnable;
        this.mFileChooser = builder.fileChooser;
        this.mRequestInterceptor = builder.requestInterceptor;
        this.mLoadListener = builder.loadListener;
        this.mErrorListener = builder.errorListener;
        this.mProtocolInterceptor = builder.protocolInterceptor;
        this.mUTInterceptor = builder.utInterceptor;
        this.mDownloadListener = builder.downloadListener;
        this.mLongClickListener = builder.longClickListener;
        View view = mWebView != null ? mWebView : mSystemWebView;
        if (view != null && builder.layoutParent != null && view.getParent() == null) {
            if (builder.layoutParams != null) {
                builder.layoutParent.addView(view, builder.layoutParams);
            } else {
                builder.layoutParent.addView(view);
            }
        }
        if (mWebView != null) {
            setUpWebView(builder);
        } else if (mSystemWebView != null) {
            setUpSystemWebView(builder);
        }
    }

    private List<WebLifeCycle> allLifeCycles() {
        List<WebLifeCycle> all = new ArrayList<>();
        if (mWebView != null) {
            all.addAll(mWebView.getWebLifeCycles());
        } else if (mSystemWebView != null) {
            all.addAll(mSystemWebView.getWebLifeCycles());
        }
        all.addAll(mOtherLifeCycles);
        return all;
    }

    private void setUpWebView(WebBuilder builder) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSaveFormData(mSaveEnable);
        if (builder.webSettingsCallback != null) {
            builder.webSettingsCallback.updateSettings(settings);
        }
        if (mProtocolInterceptor != null) {
            mProtocolInterceptor.extensionConfig(this);
        }
        IRequestInterceptor requestInterceptor = getRequestInterceptor();
        if (requestInterceptor != null) {
            requestInterceptor.extensionConfig(this);
        }
        mWebView.setWebViewClient(new CreatorWebViewClient());
        mChromeClient = builder.videoFullscreenCompat != null
                ? new WDWebChromeClientVideoCompat(this, builder.videoFullscreenCompat)
                : new WDWebChromeClient(this);
        mWebView.setWebChromeClient(mChromeClient);
        if (mDownloadListener != null) {
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    mDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            });
        }
        if (mLongClickListener != null) {
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mLongClickListener.onWebViewLongClicked(v);
                }
            });
        }
    }

    private void setUpSystemWebView(WebBuilder builder) {
        android.webkit.WebSettings settings = mSystemWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (mProtocolInterceptor != null) {
            mProtocolInterceptor.extensionConfig(this);
        }
        mSystemWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return WDInterceptManager.getInstance().shouldOverrideUrlLoading(url);
            }
        });
        mSystemWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
                if (mProtocolInterceptor != null) {
                    mProtocolInterceptor.handle(null, url, message);
                }
                result.cancel();
                return true;
            }
        });
        if (mDownloadListener != null) {
            mSystemWebView.setDownloadListener(new android.webkit.DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    mDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            });
        }
    }

    /**
     * Appends a mark to the user agent, once.
     */
    public void addUserAgent(String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return;
        }
        if (mWebView != null) {
            String ua = mWebView.getSettings().getUserAgentString();
            if (ua == null || !ua.contains(userAgent)) {
                mWebView.getSettings().setUserAgentString((ua == null ? "" : ua + " ") + userAgent);
            }
        } else if (mSystemWebView != null) {
            String ua = mSystemWebView.getSettings().getUserAgentString();
            if (ua == null || !ua.contains(userAgent)) {
                mSystemWebView.getSettings().setUserAgentString((ua == null ? "" : ua + " ") + userAgent);
            }
        }
    }

    public WDWebView getWebView() {
        return mWebView;
    }

    public SystemWebView getSystemWebView() {
        return mSystemWebView;
    }

    public IFileChooser getFileChooser() {
        return mFileChooser;
    }

    public IRequestInterceptor getRequestInterceptor() {
        return mRequestInterceptor;
    }

    public ILoadListener getLoadListener() {
        return mLoadListener;
    }

    public IErrorListener getErrorListener() {
        return mErrorListener;
    }

    public IProtocolInterceptor getProtocolInterceptor() {
        return mProtocolInterceptor;
    }

    /**
     * The last navigation request the page made to url (whether it was a redirect, its headers);
     * null when none was seen.
     */
    public WebResourceRequest getRequestDetail(String url) {
        synchronized (mRequests) {
            return url == null ? null : mRequests.get(url);
        }
    }

    public WDWebChromeClient getWebChromeClient() {
        return mChromeClient;
    }

    /**
     * The page lifecycle the host passes on: it reaches the web view and every listener.
     */
    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public void addOtherWebLifeCycle(WebLifeCycle webLifeCycle) {
        if (webLifeCycle != null && !mOtherLifeCycles.contains(webLifeCycle)) {
            mOtherLifeCycles.add(webLifeCycle);
        }
    }

    public void removeOtherWebLifeCycle(WebLifeCycle webLifeCycle) {
        mOtherLifeCycles.remove(webLifeCycle);
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        } else if (mSystemWebView != null) {
            mSystemWebView.loadUrl(url);
        }
    }

    /**
     * True when a full-screen video took the back press.
     */
    public boolean onBackPressed() {
        return mChromeClient instanceof WDWebChromeClientVideoCompat
                && ((WDWebChromeClientVideoCompat) mChromeClient).onBackPressed();
    }

    /**
     * A while after a page finished (WDWebX5's blank page delay), a page with no content height
     * is reported to the web view's blank page monitor.
     */
    private void checkBlankPage(final String url) {
        final WDWebView.ExceptionsMonitor monitor = mWebView != null ? mWebView.getBlankPageMonitor() : null;
        if (monitor == null || url == null || "about:blank".equals(url)) {
            return;
        }
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (url.equals(mWebView.getUrl()) && mWebView.getContentHeight() <= 0) {
                    monitor.notifyMaybeBlankPage(url);
                }
            }
        }, WDWebX5.getInstance().getBlankPageCheckDelayTime());
    }

    private void traceUT(ParamInfo.UT_NAME name, String url, String extra) {
        if (mUTInterceptor == null) {
            return;
        }
        ParamInfo info = new ParamInfo(name);
        info.put("url", url == null ? "" : url);
        if (extra != null) {
            info.put("extra", extra);
        }
        mUTInterceptor.trace(info);
    }

    /**
     * Hands the X5 web view's page events to the creator's listeners.
     */
    private class CreatorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                synchronized (mRequests) {
                    mRequests.put(request.getUrl().toString(), request);
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (WDInterceptManager.getInstance().shouldOverrideUrlLoading(url)) {
                return true;
            }
            return mLoadListener != null && mLoadListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mLoadListener != null) {
                mLoadListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            traceUT(ParamInfo.UT_NAME.UT_PAGE_FINISH, url, null);
            checkBlankPage(url);
            if (mLoadListener != null) {
                mLoadListener.onPageFinished(view, url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (mLoadListener != null) {
                mLoadListener.doUpdateVisitedHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            traceUT(ParamInfo.UT_NAME.UT_PAGE_ERROR, failingUrl, errorCode + ":" + description);
            if (mErrorListener != null) {
                mErrorListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (mErrorListener != null) {
                mErrorListener.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (mErrorListener instanceof IFixErrorListener) {
                ((IFixErrorListener) mErrorListener).onReceivedHttpError(view, request, response);
            } else if (mErrorListener != null) {
                mErrorListener.onReceivedHttpError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (mErrorListener != null) {
                mErrorListener.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            IRequestInterceptor interceptor = getRequestInterceptor();
            return interceptor != null ? interceptor.request(view, url) : null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            IRequestInterceptor interceptor = getRequestInterceptor();
            return interceptor != null ? interceptor.request(view, request) : null;
        }
    }
}
