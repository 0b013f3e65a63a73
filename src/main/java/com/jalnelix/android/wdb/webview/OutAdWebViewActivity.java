/*
 * Shows one web page inside an activity, reading its start URL from the launch parameters and
 * letting each loaded page's URL options decide the title bar, full-screen mode, status-bar theme
 * and pull-down refresh. onCreate builds the web view through a builder, and the activity
 * lifecycle callbacks forward to it. The URL is actually loaded in onResume, once per intent.
 * Network URLs stay in the page, a WeChat H5 pay flow gets its own handler, and other schemes open
 * an external app. Load errors replace the page with an overlay that has retry and back buttons.
 */
package com.jalnelix.android.wdb.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.URLUtil;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.EmptyView;
import com.jalnelix.android.wdb.webview.create.SecurityClickCallBack;
import com.jalnelix.android.wdb.webview.create.WdbWebViewCreateHelper;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DownloadListener;
import com.jalnelix.android.wdb.webview.impl.H5ErrorListener;
import com.jalnelix.android.wdb.webview.impl.WDBWebSettings;
import com.jalnelix.android.wdb.webview.impl.KefuActionHandler;
import com.jalnelix.android.wdb.webview.impl.OutAdActionHandler;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.jalnelix.android.wdb.webview.util.WXH5PayHandler;
import com.jalnelix.android.wdb.webview.util.WebViewUrlParams;
import com.jalnelix.android.wdb.webview.view.WdbWebViewContainer;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.util.WDWebUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 独立WebViewActivity
 */
@NavAuth(isH5 = true)
public class OutAdWebViewActivity extends DefaultActivity implements View.OnClickListener,
        H5ErrorListener.UiCallback {
    /**
     * Built by createWebCreator during onCreate; most later methods dereference it without a null
     * check, so they rely on onCreate having run.
     */
    private WDWebCreator webCreator;
    /**
     * Pull-to-refresh wrapper around the web view; releaseWebView sets it to null, and that null
     * also makes a second release return early.
     */
    private WdbWebViewContainer webViewContainer;
    private ProgressBar progressBar;
    private WDBTitleBar titleBar;
    private TextView titleView = null;
    private ImageView titleImage;
    /**
     * Starts hidden, sits in the title bar's left area and is handed to KefuActionHandler; its
     * clicks go to whichever action handler is current.
     */
    private TextView closeButton;
    /**
     * True at creation and after every onNewIntent; onResume loads the URL and clears it, so a URL
     * is loaded once per intent instead of on every resume.
     */
    private boolean pendingIntentLoad = true;

    /**
     * Built once in onCreate; actionHandler is either this same object or a KefuActionHandler that
     * wraps it, chosen again for each page URL.
     */
    private IActionHandler defaultActionHandler;
    private IActionHandler actionHandler;
    /**
     * Non-null only during a WeChat H5 pay flow: set when a pay URL is seen, cleared at the next
     * network URL after any redirect is handled.
     */
    private WXH5PayHandler payHandler;

    /**
     * Created before the web view, because shouldInterceptUrl consults it for every navigation and
     * for the first load.
     */
    private WdbWebViewCreateHelper createHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parses the launch intent before super.onCreate so that getLoadUrl can read the url
        // parameter immediately.
        super.initParamAndFragment(getIntent());
        super.onCreate(savedInstanceState);

        String url = getLoadUrl(false);

        // The order matters: helper first, full-screen next (see the note below), then layout and
        // views, and only then the handler and title bar setup, which use views created by
        // initViews.
        initSecurityHelper(url);
        //全屏适配，需要放到setContentView之前，否则crash
        WebViewUrlParams.applyFullScreen(url, this);

        setContentView(R.layout.wdb_webview_main_out_ad_activity);
        initViews();

        // Must follow initViews, since a KefuActionHandler is given closeButton, which initViews
        // creates.
        initActionHandler(url);
        applyTitleBarStyle(url);
    }

    private void initSecurityHelper(String url) {
        createHelper = new WdbWebViewCreateHelper(this, url);

        createHelper.initSecurityDialog(new SecurityClickCallBack() {
            @Override
            public void onSecurityCallBack(String content, boolean isH5Blank) {
                // 安全域名弹窗 仅在 webview 尚未加载任何地址的情况才finish
                if (webCreator == null || webCreator.getWebView() == null || TextUtils.isEmpty(webCreator.getWebView().getUrl())) {
                    finish();
                }
            }
        });
    }

    /**
     * True only when the helper and its interceptor both exist and the interceptor claims the URL;
     * without an interceptor nothing is intercepted.
     */
    private boolean shouldInterceptUrl(String url) {
        return createHelper != null && createHelper.getUrlInterceptor() != null && createHelper.getUrlInterceptor().intercept(url);
    }

    public boolean supportSlideBack() {
        // Decided from the launch URL, not from the page currently shown.
        String url = getLoadUrl(false);
        return WebViewUrlParams.isPopGestureEnabled(url);
    }


    /**
     * 显示标题栏样式
     *
     * @param url
     */
    private void applyTitleBarStyle(String url) {
        //是否显示标题栏
        if (WebViewUrlParams.isTitleShown(url)) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        // The indicator sits 44 dp (converted to pixels) below a visible title bar, or just below
        // the status bar when the title bar is hidden.
        if (WebViewUrlParams.isTitleShown(url)) {
            // 标题栏
            ((FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin =
                    AppUtil.DensityUtil.dip2px(this,44);
        } else {
            ((FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin = WDBStatusBarUtils.getStatusBarHeight(this);
        }


        // Runs after the visibility change so the theme is applied to the title bar's final state.
        WebViewUrlParams.applyStatusBarTheme(url, this, titleBar);
    }

    /**
     * 方法说明：初始化ActionHandler
     *
     * @param url
     */
    private void initActionHandler(String url) {
        // Kept as the fallback handler; selectActionHandler falls back to it for every page that
        // is not a kefu URL.
        defaultActionHandler = new OutAdActionHandler(null, this);
        selectActionHandler(url);
    }

    /**
     * 方法说明：选择对应ActionHandler
     *
     * @param url
     */
    private void selectActionHandler(String url) {
        // Called at creation and at every page start; it switches handlers only when the page type
        // changes.
        if (KefuActionHandler.isKefuUrl(url)) {
            if (actionHandler instanceof KefuActionHandler) {
                // Already in kefu mode: keeping the existing handler avoids building a new one and
                // calling onActive again.
                return;
            }

            actionHandler = new KefuActionHandler(defaultActionHandler, closeButton);
        } else {
            actionHandler = defaultActionHandler;
        }

        // For non-kefu pages this runs on every page start, so the default handler's onActive can
        // be called many times.
        actionHandler.onActive();
    }

    /**
     * 方法说明：初始化控件
     *
     */
    private void initViews() {
        titleBar = findViewById(R.id.webview_titlebar_layout);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleImage = new ImageView(this);
        // 72x18 dp image, hidden again whenever a page title arrives.
        titleImage.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtils.dp2px(this, 72), ScreenUtils.dp2px(this, 18)));

        progressBar = findViewById(R.id.wdb_webview_progressbar);
        // Matches the 0..100 values that onProgressChanged receives.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        closeButton = new TextView(this);
        closeButton.setText("关闭");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setTextColor(Color.parseColor("#ff636363"));
        // 先隐藏
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Index 1 in the left area; clicks on the back view are routed to the current action
        // handler instead of finishing directly.
        titleBar.addLeftView(1, closeButton);
        titleBar.getLeftBackView().setOnClickListener(this::onBackClicked);

        // Last step, because the load listener reads progressBar, titleBar and titleView.
        initWebView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 方法说明：处理关闭点击
     *
     * @param v
     */
    private void onCloseClicked(View v) {
        actionHandler.onCloseAction();
    }


    /**
     * 方法说明：处理回退
     *
     * @param v
     */
    private void onBackClicked(View v) {
        actionHandler.onBackAction();
    }

    /**
     * 方法说明：加载WebView
     *
     */
    private void initWebView() {
        long time1 = System.currentTimeMillis();
        JSONObject config = ConfigUtil.getConfig("X5WebViewConfig");
        if (config != null) {
            config.optBoolean("useX5Downgrade", true);
        }
        long time2 = System.currentTimeMillis();

        // Logged only when the app is debuggable; the measured span covers only the config lookup
        // above.
        if (WDWebUtils.isDebugAble(this)) {
            Log.e("WDWebView_Create", "WebView create time:" + (time2 - time1) + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes() + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }
        // Must run before the next lines, which read the web view it creates.
        createWebCreator();
        webCreator.getWebView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webCreator.getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The web view goes into the refresh container and the container goes into the root
        // layout; releaseWebView undoes these steps in reverse order.
        webViewContainer = new WdbWebViewContainer(getApplicationContext());
        webViewContainer.addContentView(webCreator.getWebView());
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout container = findViewById(R.id.wdb_webview_root);
        container.addView(webViewContainer);
    }

    private void createWebCreator() {
        // The builder wires the page callbacks, settings, downloads, file chooser, error callback
        // (this activity, through errorHappened) and video full-screen support into one web view.
        webCreator = WDWebCreator
                .with(new WDPullDownWebView(this))
                .setLoadListener(new ILoadListener() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Resets only while the bar is still shown; once hidden at 100 %, it stays
                        // hidden for later pages.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            // 重置进度条
                            progressBar.setProgress(0);
                        }
                        // errorHappened loads about:blank behind its overlay; this start tries to
                        // step back in history and skips the per-page styling.
                        if (TextUtils.equals("about:blank", url)) {
                            goBack();
                            return;
                        }
                        try {
                            // Records the current page URL as the intent data; the try also covers
                            // the refresh toggles, so a failure there is only logged.
                            getIntent().setData(Uri.parse(url));
                            if (WebViewUrlParams.isHeaderRefreshEnabled(url)) {
                                refreshEnable();
                            } else {
                                refreshDisable();
                            }
                        } catch (Exception e) {
                            LogUtil.getLogger().w(e.getMessage(), e);
                        }

                        // Title bar, full-screen mode and handler are re-evaluated for every page,
                        // so each page's URL options take effect while navigating.
                        applyTitleBarStyle(url);
                        WebViewUrlParams.applyFullScreen(url, OutAdWebViewActivity.this);
                        selectActionHandler(url);
                    }

                    @Override
                    public void onPageFinished(WebView webView, String s) {

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true stops the web view from loading the URL, so empty,
                        // unparseable and intercepted URLs are simply dropped.
                        if (TextUtils.isEmpty(url)) {
                            return true;
                        }

                        Uri uri = null;
                        try {
                            uri = Uri.parse(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (uri == null) {
                            return true;
                        }
                        if (shouldInterceptUrl(url)) {
                            return true;
                        }

                        // Network URLs return false, so the web view loads them itself, unless the
                        // pay handler consumes them.
                        if (URLUtil.isNetworkUrl(url)) {

                            if (WXH5PayHandler.isWXH5Pay(url)) {
                                payHandler = new WXH5PayHandler();
                                return payHandler.pay(url);
                            } else if (payHandler != null) {
                                // The first network URL after a pay URL either gets the handler's
                                // redirect result or just ends the pay flow; in both cases the
                                // handler is cleared.
                                if (payHandler.isRedirectUrl(url)) {
                                    boolean ret = payHandler.redirect();
                                    payHandler = null;
                                    return ret;
                                } else {
                                    payHandler = null;
                                }
                            }
                            return false;
                        } else if (payHandler != null && payHandler.isWXLaunchUrl(url)) {
                            payHandler.launchWX(view, url);
                            return true;
                        } else {
                            try {
                                // BROWSABLE plus cleared component and selector limits the target
                                // to activities that accept links from a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                                trackThirdPartyOpen(true, url);
                            } catch (Exception e) {
                                // Reached, for example, when no app handles the scheme; a toast is
                                // shown only for alipay URLs, but the failure is tracked for any
                                // scheme.
                                if (OutAdWebViewActivity.this.isAliLaunchUrl(url)) {
                                    ToastManager.appDefaultToast(OutAdWebViewActivity.this, "未检测到支付宝客户端");
                                }
                                trackThirdPartyOpen(false, url);
                                e.printStackTrace();
                            }
                        }
                        // Non-network URLs are always consumed, whether or not an app opened.
                        return true;
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                        titleBar.setTitle(title);
                        titleImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void doUpdateVisitedHistory() {

                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String s,
                                                                   GeolocationPermissionsCallback geolocationPermissionsCallback) {

                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Completes any pull-to-refresh before the visibility check, so the
                        // spinner stops even when the progress bar is already hidden.
                        if (newProgress == 100) {
                            webViewContainer.onRefreshComplete();
                        }

                        if (progressBar.getVisibility() == View.GONE) {
                            return;
                        }

                        progressBar.setProgress(newProgress);

                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                })
                .setWebSettings(new WDBWebSettings(getApplicationContext(), false))
                .setDownloadListener(new DownloadListener(this))
                .setFileChooser(new DefaultFileChooser(this))
                .setErrorListener(new H5ErrorListener(this))
                .setVideoFullscreenCompat(new WDWebCreator.VideoFullscreenCompat(
                        getWindow(), findViewById(R.id.wdb_webview_root), (ViewGroup) findViewById(R.id.webview_video)
                ))
                .createWDWeb();
    }

    /**
     * Reports the outcome as "1" or "0", with the targetId launch parameter, the URL being opened
     * and the launch URL.
     */
    private void trackThirdPartyOpen(boolean ifOpen, String url) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ifOpen", ifOpen ? "1" : "0");
        params.put("materialId", mParams.get("targetId"));
        params.put("url", url);
        params.put("loadUrl", getLoadUrl(false));
        WDUT.trackClickEvent("ifOpenThird", params);
    }

    public boolean isAliLaunchUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            return true;
        }

        return false;
    }

    /**
     * Returns the url launch parameter. If the parameters are missing, it parses the intent once
     * and calls itself with true, which ends the recursion; a second miss returns null.
     */
    protected String getLoadUrl(boolean encodeUrl) {
        if (mParams != null) {
            return mParams.get("url");
        } else if (!encodeUrl) {
            super.initParamAndFragment(getIntent());
            return getLoadUrl(true);
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent and defers loading to onResume, which always follows a new intent.
        setIntent(intent);
        pendingIntentLoad = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen flags are re-applied whenever focus returns, using the launch URL.
        if (hasFocus) {
            WebViewUrlParams.applyFullScreen(getLoadUrl(false), this);
        }
    }

    private void loadUrlFromIntent(Intent intent) {
        if (webCreator.getWebView() == null) {
            return;
        }
        String url = getLoadUrl(false);
        // With no URL there is nothing to show, so the activity closes instead of showing an empty
        // page.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // An intercepted first URL leaves the web view empty; the helper's dialog callback then
        // finishes the activity, because no URL has loaded.
        if (shouldInterceptUrl(url)) {
            return;
        }
        webCreator.getWebView().loadUrl(url);
        HashMap<String, String> pageProperties = new HashMap<>(1);
        pageProperties.put("url", url);
        // The page property is sent right after the load starts, and the sync call pushes it at
        // once.
        WDUT.appendPageProperty(this, pageProperties);
        WDUT.postSyncPageProperty(this);
    }

    /**
     * Returns true only when the "goback" extra (default true) allows it and the web view has
     * history to step back into.
     */
    public boolean goBack() {
        // 标记是否可执行返回上一级操作
        boolean canGoBack = true;
        Intent intent = getIntent();
        if (intent != null) {
            canGoBack = intent.getBooleanExtra("goback", true);
        }
        if (canGoBack && webCreator.getWebView().canGoBack()) {
            webCreator.getWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Release failures are reported as an event instead of thrown, so super.onDestroy still
        // runs.
        try {
            releaseWebView();
        } catch (Exception e) {
            HashMap<String, String> customParams = new HashMap<String, String>(1);
            customParams.put("exception", e.getMessage());
            WDUT.commitClickEvent("destroyView", customParams);
        }
        super.onDestroy();
    }

    private void releaseWebView() {
        // Already released, or no web view: a repeated call is a no-op.
        if (webViewContainer == null || webCreator.getWebView() == null) {
            return;
        }
        // 将WebView从容器（LinearLayout）中移除
        LinearLayout container = findViewById(R.id.wdb_webview_root);
        container.removeView(webViewContainer);
        // 将WebView从容器（WebViewContainer）中移除
        webViewContainer.removeView(webCreator.getWebView());

        // Drops the refresh listener, which refers to this activity and the web view, before the
        // web view is destroyed.
        webViewContainer.setOnRefreshListener(null);
        webViewContainer = null;

        webCreator.getWebLifeCycle().onDestroy();
    }

    public View getWebViewCloseBtn() {
        return closeButton;
    }

    public void refreshEnable() {
        // Old listener is removed before the new one is set; the pull reloads the page and marks
        // the refresh done at once, and onProgressChanged also completes it at 100 %.
        webViewContainer.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        webViewContainer.setOnRefreshListener(null);
        webViewContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                webCreator.getWebView().reload();
                webViewContainer.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });
        webViewContainer.invalidate();
    }

    public void refreshDisable() {
        // Used per page and while the error overlay is shown.
        webViewContainer.setMode(WdPullToRefreshBase.Mode.DISABLED);
        webViewContainer.setOnRefreshListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads the intent URL here rather than in onCreate, so a new intent also triggers a load.
        if (pendingIntentLoad) {
            loadUrlFromIntent(getIntent());
            pendingIntentLoad = false;
        }

        // Updates the page property on every resume; failures are only printed.
        try {
            HashMap<String, String> pageProperties = new HashMap<>();
            pageProperties.put("url", getLoadUrl(false));
            WDUT.appendPageProperty(this, pageProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webCreator.getWebLifeCycle().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webCreator.getWebLifeCycle().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webCreator.getWebLifeCycle().onStop();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The builder's back handling gets first try; the default back runs only when it returns
        // false.
        if (!webCreator.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and given to the current action handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            actionHandler.onBackAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public String getWebViewUrl() {
        return webCreator.getWebView().getUrl();
    }

    @Override
    public void errorHappened(String url) {
        // 有网络时 .apk 下载地址的错误不处理
        if (!NetworkUtils.isNetworkAvalid(getApplicationContext()) || TextUtils.isEmpty(url) || !url.contains(".apk")) {
            // Blanks the page and restyles the title bar for about:blank before covering it with
            // the overlay.
            this.webCreator.getWebView().loadUrl("about:blank");
            applyTitleBarStyle("about:blank");
            // Read before refreshDisable below, so retry can restore pull-down refresh only if it
            // was on.
            final boolean refreshable = webViewContainer.getCurrentMode() != WdPullToRefreshBase.Mode.DISABLED;
            View view = LayoutInflater.from(this).inflate(R.layout.wdb_webview_error_view, null, false);
            EmptyView emptyView = view.findViewById(R.id.webview_empty_view);
            emptyView.setEmptyArea(true);
            // Offline gets the network-error texts and image; otherwise the request-error ones are
            // used.
            if (!NetworkUtils.isNetworkAvalid(getApplicationContext())) {
                emptyView.setLabelText(EmptyViewConfig.getConfig().networkErrorText);
                emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
                emptyView.getButtonView().setText(EmptyViewConfig.getConfig().networkErrorButtonText);
            } else {
                emptyView.setLabelText(EmptyViewConfig.getConfig().requestErrorText);
                emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
                emptyView.getButtonView().setText(EmptyViewConfig.getConfig().requestErrorButtonText);
            }
            emptyView.getButtonView().setVisibility(View.VISIBLE);
            emptyView.setRetryOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restores refresh, shows the indicator, removes the overlay and steps
                    // back in history, away from about:blank.
                    if (refreshable) {
                        refreshEnable();
                    }
                    findViewById(R.id.webview_title_indicator).setVisibility(View.VISIBLE);
                    ((ViewGroup) findViewById(R.id.root)).removeView(view);
                    webCreator.getWebView().goBack();
                }
            });
            view.findViewById(R.id.webview_error_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Refresh stays off while the overlay covers the page.
            refreshDisable();
            ((ViewGroup) findViewById(R.id.root)).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void finish() {
        // Every close path, including the empty-URL and dialog cases, passes through here.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Starts are recorded after launching; startActivity also reaches startActivityForResult,
        // so external app opens are recorded too.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call because its result has to be returned.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
