/*
 * Shows a web page in a WebView from the com.tencent.smtt SDK, built through WDWebCreator.
 * onCreate reads url, title and loginType from the intent, then initWebview wires the error view,
 * the file chooser, the JS bridge and a load listener before the url is loaded. Load events are
 * posted to WebViewMessageHandler, which shows the topbar, updates its progress and hides it,
 * holding the activity only weakly. The back key and the navigation button first step back through
 * the WebView history and skip a redirect entry. On destroy, a non-empty loginType picks which
 * page-event success callback fires.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.utils.ACWxAuthUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.export.hybrid.ACWebViewLoginInterceptor;
import com.jalnelix.android.lib.wdaccount.export.hybrid.JsBridgeProtocolInterceptor;
import com.jalnelix.android.lib.wdaccount.export.hybrid.WebErrorListener;
import com.jalnelix.android.lib.wdaccount.media.ACIFileChooser;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.listener.ILoadListener;

import java.lang.ref.WeakReference;

/**
 * 用于打开 WebView 的页面
 */
public class ACWebViewActivity extends ACBaseActivity {

    private static final String TAG = "ACWebViewActivity";
    /**
     * Message codes for WebViewMessageHandler: 0 shows the topbar, 1 sets its progress from arg1,
     * and 2 hides it.
     */
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_LOADING = 1;
    private static final int PROGRESS_END = 2;

    WDWebCreator mWDWeb;
    private WebErrorListener mErrorListener;
    /**
     * The handler is created with the activity, so it uses the looper of the thread that builds
     * the activity. Because it is a static class with a weak reference, queued messages do not
     * keep the activity reachable.
     */
    Handler mHandler = new WebViewMessageHandler(this);
    private View mErrorView;

    /**
     * Starts as the intent's url and is replaced by each url that the load listener lets through.
     */
    private String url;

    private JsBridgeProtocolInterceptor mJSBridgeInterceptor;
    /**
     * Default chooser that only logs and declines. initWebview replaces it before it reaches
     * WDWebCreator, but only when the config provides a file chooser loader.
     */
    private ACIFileChooser mFileChooser = new ACIFileChooser() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
            Log.e(TAG, "no file chooser implement!");
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "no file chooser implement!");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.e(TAG, "no file chooser implement!");
            return false;
        }
    };
    /**
     * 记录外部传进来的登录方式
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        loginType = intent.getStringExtra("loginType");

        // initWebview has to run before loadUrl, because it creates mWDWeb.
        initWebview(intent.getStringExtra("title"));

        mWDWeb.getWebView().loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the web wrapper after the activity's own handling,
        // so every one of them relies on onCreate having built mWDWeb.
        mWDWeb.getWebLifeCycle().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWDWeb.getWebLifeCycle().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWDWeb.getWebLifeCycle().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs whenever a non-empty loginType was passed, however the page was left. "sms",
        // "sub", "phone" and "wx" call onLoginSuccess, "register" calls onRegisterSuccess, "reset"
        // calls onResetPwdSuccess and "bind" calls onWxBindSuccess. Any other value fires nothing.
        // Every onTaskFinish dismisses loading and then calls loginSuccess.
        if (!TextUtils.isEmpty(loginType)) {
            switch (loginType) {
                case "sms"://短信登录
                    ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "sub"://子账号登录
                    ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "phone"://手机号密码登录
                    ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "register"://注册操作
                    ACConfig.getInstance().getPageEventCallback().onRegisterSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "reset"://忘记密码
                    ACConfig.getInstance().getPageEventCallback().onResetPwdSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
                case "wx":// 微信登录
                    ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            // Only the wx branch also clears the ACWxAuthUtils listener, before
                            // loginSuccess.
                            ACWxAuthUtils.clearListener();
                            loginSuccess();
                        }
                    });
                    break;
                case "bind":// 微信绑定手机号
                    ACConfig.getInstance().getPageEventCallback().onWxBindSuccess(new ACMasterMsgCallback() {
                        @Override
                        public void onTaskFinish() {
                            dismissLoading();
                            loginSuccess();
                        }
                    });
                    break;
            }
        }
        // mErrorListener and mWDWeb are only set in initWebview, so this assumes onCreate
        // completed. cancelHide pairs with the scheduleHide call in onRefreshClick.
        mErrorListener.cancelHide();
        mWDWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_webview_activity, pageLayout, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the file chooser and the JS bridge. The chooser's boolean is
        // ignored, so it never stops the bridge from seeing the result.
        mFileChooser.onActivityResult(requestCode, resultCode, data);
        mJSBridgeInterceptor.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item stays in the overflow menu. It reloads without clearing the cache,
        // unlike the error view's retry, which goes through onRefreshClick.
        MenuItem menuItem = menu.add("刷新");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WebView webView = mWDWeb.getWebView();
                if (webView != null) {
                    webView.reload();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only leaves the activity once goBack reports that no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean goBack() {
        WebView webView = mWDWeb.getWebView();
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // Index current minus one is the entry a plain goBack would reach, and its url is
            // looked up in the request details the wrapper keeps. Example: with history A, R, B,
            // where R was a redirect and B is current, R is found. goBackOrForward(-2) then lands
            // on A, provided two steps back exist.
            String currentUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            WebResourceRequest detail = mWDWeb.getRequestDetail(currentUrl);
            if (detail != null && detail.isRedirect() && webView.canGoBackOrForward(-2)) {
                //如果接下来后退的url是重定向页的话，那么就不让webview后退到重定向页，直接让其退到前一页
                webView.goBackOrForward(-2);
            } else {
                webView.goBack();
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化 WebView
     *
     * @param title 页面标题
     */
    private void initWebview(String title) {

        // Relies on the base class having created a topbar, and throws here if getTopbar returns
        // null. Unlike the intent's title, the close icon is not replaced later.
        getTopbar().setNavigationIcon(R.drawable.ac_action_close);
        setTitle(title);

        mErrorView = findViewById(R.id.ac_net_error_view);
        mErrorView.findViewById(R.id.ac_error_retry_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshClick();
            }
        });
        mErrorListener = new WebErrorListener(this, mErrorView);

        // The config is read twice. The loaded chooser replaces the logging default before the
        // builder below receives it, so it also gets activity results.
        if (ACConfig.getInstance().getFileChooserLoader() != null) {
            mFileChooser = ACConfig.getInstance().getFileChooserLoader().loadFileChooser(this);
        }

        mJSBridgeInterceptor = new JsBridgeProtocolInterceptor(this);

        mWDWeb = WDWebCreator.with(this)
                .setLayoutParent((FrameLayout) findViewById(R.id.ac_webview), new FrameLayout.LayoutParams(-1, -1))
                .setErrorListener(mErrorListener)
                .setFileChooser(mFileChooser)
                .setLoadListener(new ILoadListener() {
                    @Override
                    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                        // Start and end are posted with zero delay rather than handled inline, so
                        // the topbar changes run on the handler's thread in the order the events
                        // came.
                        mHandler.sendEmptyMessageDelayed(PROGRESS_START, 0);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String s) {
                        mHandler.sendEmptyMessageDelayed(PROGRESS_END, 0);
                    }

                    @Override
                    public void onProgressChanged(WebView webView, int i) {
                        // arg1 carries the progress value and arg2 is unused, set to -1.
                        Message.obtain(mHandler, PROGRESS_LOADING, i, -1).sendToTarget();
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        // Interception wins first. Otherwise the url is recorded. A redirect is
                        // then left to the WebView by returning false, and any other url is loaded
                        // by hand, with true returned so the WebView does not load it a second
                        // time.
                        if (ACWebViewActivity.this.shouldIntercept(webView.getContext(), url)) {
                            return true;
                        }
                        ACWebViewActivity.this.url = url;
                        WebResourceRequest detail = mWDWeb.getRequestDetail(url);
                        if (detail != null) {
                            if (detail.isRedirect()) {
                                //重定向请求不再手动 loadUrl
                                return false;
                            }
                        }
                        webView.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedTitle(WebView webView, String s) {
                        // Each title the page reports replaces the one passed in the intent.
                        setTitle(s);
                    }

                    @Override
                    public void doUpdateVisitedHistory() {

                    }

                })
                .setProtocolInterceptor(mJSBridgeInterceptor)
                .createWDWeb();

    }

    private boolean shouldIntercept(Context context, String url) {
        // A new ACWebViewLoginInterceptor is made for each url. A match is tracked as a login
        // failure tagged "interceptor" and the load is stopped. Modify-password urls skip the
        // configured jump processor, and with no processor set, every other url loads normally.
        if (new ACWebViewLoginInterceptor().shouldOverrideUrlLoading(url)) {
            LoginTracker.trackLoginFailure("interceptor", "login", url, "", null);
            return true;
        }

        if (ACUriUtils.isModifyPwdUrl(url)) {
            return false;
        }

        if (ACConfig.getInstance().getWebJumpProcessor() == null) {
            return false;
        }
        return ACConfig.getInstance().getWebJumpProcessor().shouldOverrideUrlLoading(context, url);
    }

    public void onRefreshClick() {
        WebView webView = mWDWeb.getWebView();
        if (webView != null) {
            // The retry clears the cache with false before it reloads, then schedules the error
            // view hide with 500L.
            webView.clearCache(false);
            webView.reload();
            mErrorListener.scheduleHide(500L);
        }
    }

    @Override
    protected void onClickNavigation() {
        // The close button steps back through the history just as the back key does, and only
        // falls through to the base back behavior once no history is left.
        if (!goBack()) {
            super.onClickNavigation();
        }
    }

    @Override
    public void finish() {
        // Same ActivityStore bookkeeping as in ACSelectCountryActivity: record before finishing,
        // and record after starting, except startActivityIfNeeded, which records before.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    static class WebViewMessageHandler extends Handler {

        WeakReference<ACWebViewActivity> activityRef;

        public WebViewMessageHandler(ACWebViewActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ACWebViewActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected or has started finishing
            // are dropped. Unknown codes are ignored. The topbar is assumed to be non-null.
            if (activity != null && !activity.isFinishing()) {
                Topbar topbar = activity.getTopbar();
                switch (msg.what) {
                    case PROGRESS_START:
                        topbar.show();
                        break;
                    case PROGRESS_LOADING:
                        topbar.setProgress(msg.arg1);
                        break;
                    case PROGRESS_END:
                        topbar.hide();
                        break;
                }
            }
        }
    }
}
