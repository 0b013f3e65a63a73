// Stand-in for the X5 WebView SDK (com.tencent.smtt): a FrameLayout that hands everything on to an inner android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends FrameLayout {

    /** What was touched, read from android.webkit's result. */
    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = android.webkit.WebView.HitTestResult.UNKNOWN_TYPE;
        public static final int PHONE_TYPE = android.webkit.WebView.HitTestResult.PHONE_TYPE;
        public static final int GEO_TYPE = android.webkit.WebView.HitTestResult.GEO_TYPE;
        public static final int EMAIL_TYPE = android.webkit.WebView.HitTestResult.EMAIL_TYPE;
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        public static final int EDIT_TEXT_TYPE = android.webkit.WebView.HitTestResult.EDIT_TEXT_TYPE;

        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    private final SystemWebView webView;
    private WebViewCallbackClient callbackClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        this(context, attrs, defStyleAttr, null, privateBrowsing);
    }

    @SuppressLint("JavascriptInterface")
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces,
                   boolean privateBrowsing) {
        super(context, attrs, defStyleAttr);
        webView = new SystemWebView(context);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (javaScriptInterfaces != null) {
            for (Map.Entry<String, Object> e : javaScriptInterfaces.entrySet()) {
                webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
        }
    }

    /** The SDK's own version: that of the installed core, as QbSdk reports it. */
    public static int getTbsSDKVersion(Context context) {
        return QbSdk.getTbsVersion(context);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public static void setDataDirectorySuffix(String suffix) {
        android.webkit.WebView.setDataDirectorySuffix(suffix);
    }

    /** The view that draws the page (here the system WebView). */
    public View getView() {
        return webView;
    }

    /** The X5 core's extension; null, as pages run on the system core. */
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        return new WebSettings(webView.getSettings());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public int getContentHeight() {
        return webView.getContentHeight();
    }

    public int getWebScrollY() {
        return webView.getScrollY();
    }

    public void reload() {
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(webView.copyBackForwardList());
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @SuppressWarnings("deprecation")
    public void clearView() {
        webView.clearView();
    }

    public void freeMemory() {
        webView.freeMemory();
    }

    public void flingScroll(int vx, int vy) {
        webView.flingScroll(vx, vy);
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = webView.getHitTestResult();
        return r == null ? null : new HitTestResult(r.getType(), r.getExtra());
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        if (webView != null) {
            webView.setOverScrollMode(mode);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (webView != null) {
            webView.setHorizontalScrollBarEnabled(enabled);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return webView != null ? webView.canScrollVertically(direction) : super.canScrollVertically(direction);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new ClientAdapter(client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client == null ? null : new ChromeAdapter(client));
    }

    /** The inner view's touch and scroll hooks go to this client, which calls the super_ methods for the default. */
    public void setWebViewCallbackClient(WebViewCallbackClient client) {
        callbackClient = client;
    }

    public boolean super_onTouchEvent(MotionEvent event) {
        return webView.superOnTouchEvent(event);
    }

    public boolean super_onInterceptTouchEvent(MotionEvent event) {
        return webView.superOnInterceptTouchEvent(event);
    }

    public boolean super_dispatchTouchEvent(MotionEvent event) {
        return webView.superDispatchTouchEvent(event);
    }

    public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                      int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return webView.superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
        webView.superOnScrollChanged(l, t, oldl, oldt);
    }

    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        webView.superOnOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void super_computeScroll() {
        webView.superComputeScroll();
    }

    /** The system WebView inside; its hooks go to the callback client when one is set. */
    private final class SystemWebView extends android.webkit.WebView {
        SystemWebView(Context context) {
            super(context);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            WebViewCallbackClient c = callbackClient;
            return c != null ? c.onTouchEvent(event, this) : super.onTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            WebViewCallbackClient c = callbackClient;
            return c != null ? c.onInterceptTouchEvent(event, this) : super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            WebViewCallbackClient c = callbackClient;
            return c != null ? c.dispatchTouchEvent(event, this) : super.dispatchTouchEvent(event);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            WebViewCallbackClient c = callbackClient;
            return c != null
                    ? c.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent, this)
                    : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            WebViewCallbackClient c = callbackClient;
            if (c != null) {
                c.onScrollChanged(l, t, oldl, oldt, this);
            } else {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            WebViewCallbackClient c = callbackClient;
            if (c != null) {
                c.onOverScrolled(scrollX, scrollY, clampedX, clampedY, this);
            } else {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        }

        @Override
        public void computeScroll() {
            WebViewCallbackClient c = callbackClient;
            if (c != null) {
                c.computeScroll(this);
            } else {
                super.computeScroll();
            }
        }

        @Override
        public void invalidate() {
            super.invalidate();
            WebViewCallbackClient c = callbackClient;
            if (c != null) {
                c.invalidate();
            }
        }

        boolean superOnTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        boolean superOnInterceptTouchEvent(MotionEvent event) {
            return super.onInterceptTouchEvent(event);
        }

        boolean superDispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

        boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                  int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);
        }

        void superOnScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
        }

        void superOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        void superComputeScroll() {
            super.computeScroll();
        }
    }

    private static final class Request implements WebResourceRequest {
        private final android.webkit.WebResourceRequest r;

        Request(android.webkit.WebResourceRequest r) {
            this.r = r;
        }

        @Override
        public Uri getUrl() {
            return r.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return r.isForMainFrame();
        }

        @Override
        public boolean isRedirect() {
            return r.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return r.hasGesture();
        }

        @Override
        public String getMethod() {
            return r.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return r.getRequestHeaders();
        }
    }

    /** Hands android.webkit's page-loading calls on to the X5-style client. */
    private final class ClientAdapter extends android.webkit.WebViewClient {
        private final WebViewClient client;

        ClientAdapter(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(WebView.this, new Request(request));
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, String url) {
            client.onLoadResource(WebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, final android.webkit.WebResourceRequest request,
                                    final android.webkit.WebResourceError error) {
            client.onReceivedError(WebView.this, new Request(request), new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return error.getErrorCode();
                }

                @Override
                public CharSequence getDescription() {
                    return error.getDescription();
                }
            });
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceResponse r) {
            client.onReceivedHttpError(WebView.this, new Request(request),
                    new WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getStatusCode(), r.getReasonPhrase(),
                            r.getResponseHeaders(), r.getData()));
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
                                       final android.net.http.SslError error) {
            client.onReceivedSslError(WebView.this, new SslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new SslError() {
                @Override
                public android.net.http.SslCertificate getCertificate() {
                    return error.getCertificate();
                }

                @Override
                public String getUrl() {
                    return error.getUrl();
                }

                @Override
                public int getPrimaryError() {
                    return error.getPrimaryError();
                }

                @Override
                public boolean hasError(int e) {
                    return error.hasError(e);
                }
            });
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                         android.webkit.WebResourceRequest request) {
            WebResourceResponse r = client.shouldInterceptRequest(WebView.this, new Request(request));
            return r == null ? null : r.toSystem();
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(WebView.this, url, isReload);
        }

        @Override
        public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
            client.onScaleChanged(WebView.this, oldScale, newScale);
        }
    }

    private static final class Result implements JsPromptResult {
        private final android.webkit.JsResult result;

        Result(android.webkit.JsResult result) {
            this.result = result;
        }

        @Override
        public void confirm() {
            result.confirm();
        }

        @Override
        public void cancel() {
            result.cancel();
        }

        @Override
        public void confirm(String value) {
            if (result instanceof android.webkit.JsPromptResult) {
                ((android.webkit.JsPromptResult) result).confirm(value);
            } else {
                result.confirm();
            }
        }
    }

    /** Hands android.webkit's browser-chrome calls on to the X5-style client. */
    private final class ChromeAdapter extends android.webkit.WebChromeClient {
        private final WebChromeClient client;

        ChromeAdapter(WebChromeClient client) {
            this.client = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            client.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            client.onReceivedTitle(WebView.this, title);
        }

        @Override
        public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
            client.onReceivedIcon(WebView.this, icon);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return client.onJsAlert(WebView.this, url, message, new Result(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                   android.webkit.JsResult result) {
            return client.onJsConfirm(WebView.this, url, message, new Result(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                  android.webkit.JsPromptResult result) {
            return client.onJsPrompt(WebView.this, url, message, defaultValue, new Result(result));
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> callback,
                                         final android.webkit.WebChromeClient.FileChooserParams params) {
            return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    callback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public CharSequence getTitle() {
                    return params.getTitle();
                }

                @Override
                public String getFilenameHint() {
                    return params.getFilenameHint();
                }

                @Override
                public android.content.Intent createIntent() {
                    return params.createIntent();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       final android.webkit.GeolocationPermissions.Callback callback) {
            client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
                @Override
                public void invoke(String o, boolean allow, boolean retain) {
                    callback.invoke(o, allow, retain);
                }
            });
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            client.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            return client.onCreateWindow(WebView.this, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(android.webkit.WebView window) {
            client.onCloseWindow(WebView.this);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return client.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return client.getVideoLoadingProgressView();
        }

        @Override
        public void onPermissionRequest(final android.webkit.PermissionRequest request) {
            client.onPermissionRequest(wrap(request));
        }

        @Override
        public void onPermissionRequestCanceled(android.webkit.PermissionRequest request) {
            client.onPermissionRequestCanceled(wrap(request));
        }

        @Override
        public boolean onConsoleMessage(final android.webkit.ConsoleMessage m) {
            return client.onConsoleMessage(new ConsoleMessage() {
                @Override
                public MessageLevel messageLevel() {
                    return MessageLevel.valueOf(m.messageLevel().name());
                }

                @Override
                public String message() {
                    return m.message();
                }

                @Override
                public String sourceId() {
                    return m.sourceId();
                }

                @Override
                public int lineNumber() {
                    return m.lineNumber();
                }
            });
        }

        @Override
        public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
            client.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            });
        }

        @Override
        public void onHideCustomView() {
            client.onHideCustomView();
        }

        private PermissionRequest wrap(final android.webkit.PermissionRequest request) {
            return new PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return request.getOrigin();
                }

                @Override
                public String[] getResources() {
                    return request.getResources();
                }

                @Override
                public void grant(String[] resources) {
                    request.grant(resources);
                }

                @Override
                public void deny() {
                    request.deny();
                }
            };
        }
    }
}
