/*
 * Shows one web page inside a pull-to-refresh container and connects it to a JS bridge of plugins,
 * tracing interceptors and callbacks for the title, progress bar and share button. onCreate builds
 * the views and the web view, then registers the login and ad-release receivers. The page is not
 * loaded there: onResume applies the current intent only while needsReload is set, and onNewIntent
 * just stores the new intent and sets that flag. Page events return through the WebPageCallback
 * methods, while login, payment and ad-release broadcasts reload the page, go back or close it.
 * onDestroy unregisters the local receivers and tears down the web view, bridge and container.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.common.UrlParamUtil;
import com.fenvolin.jsbridge.util.ActivityResultHelper;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.hybrid.PageLoadReporter;
import com.fenvolin.qualator.buyer.hybrid.WDBWebView;
import com.fenvolin.qualator.buyer.hybrid.WebReloadHelper;
import com.fenvolin.qualator.buyer.hybrid.WebSettingsConfig;
import com.fenvolin.qualator.buyer.hybrid.client.ActivityResultClient;
import com.fenvolin.qualator.buyer.hybrid.client.WebPageCallback;
import com.fenvolin.qualator.buyer.hybrid.client.WebPageClient;
import com.fenvolin.qualator.buyer.hybrid.plugin.PagePlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.UiPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.basic.BasicPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.basic.ContainerPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.basic.LoginPlugin;
import com.fenvolin.qualator.buyer.hybrid.plugin.basic.TitlePlugin;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.WebShareSellerNoteBean;
import com.jalnelix.android.wdb.webview.plugin.buyer.pay.PayPlugin;
import com.fenvolin.qualator.buyer.state.WebLoginState;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BaseLoginHandler;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.TopSnackBar;
import com.fenvolin.qualator.buyer.view.WdbWebViewContainer;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.login.broadcast.LoginActions;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.wdjsbridge.trace.ITrace;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.util.ParamInfo;
import com.qualator.share.ShareHelper;
import com.qualator.share.view.ShareDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5 文件加载Activity
 */
@NavAuth(isH5 = true)
public class WebViewActivity extends DefaultActivity implements WebPageCallback, CommonTitlebar.OnBackClickListener, ShareDialog.ShareListener {

    /**
     * Its maximum is 100 to match the values passed to onProgress. Once it reaches 100 it is
     * hidden, and onPageStarted no longer resets it.
     */
    private ProgressBar progressBar;
    private CommonTitlebar titlebar;
    /**
     * titleText and titleIcon are toggled so that one is shown and the other is gone.
     * onModifyTitleReq shows the icon for five fixed titles and the text for any other title.
     */
    private TextView titleText = null;
    private ImageView titleIcon;
    /**
     * Starts GONE and becomes visible only when shareInfoGotCallback finds a share bean on the web
     * view.
     */
    private ImageView shareIcon;

    private WdbWebViewContainer webViewContainer;

    private TopSnackBar topSnackBar;
    private WDBWebView webView;
    /**
     * Receives page events and forwards them here as WebPageCallback calls. The title handler and
     * WebViewPlugin also use it, and releaseWebView releases it.
     */
    private WebPageClient webHelper;
    /**
     * Gets every onActivityResult call so that requests started by the page receive their results.
     */
    private ActivityResultClient activityResultHandler;

    private JSBridge jsBridge;
    /**
     * Owns the configured web view and its lifecycle object. onResume, onPause, onStop and
     * releaseWebView forward to it, so it must already be built by the time onResume runs;
     * onCreate ensures this through initViews.
     */
    private WDWebCreator webCreator;

    /**
     * Set to null in onDestroy after it is unregistered, so the unregister call runs at most once.
     */
    private PayResultReceiver payReceiver = new PayResultReceiver();
    /**
     * Starts true so that the first onResume loads the launching intent. onNewIntent sets it
     * again.
     */
    private boolean needsReload = true;

    /**
     * Registered through the system broadcast API in onCreate and unregistered in releaseWebView,
     * unlike the pay and ad-release receivers, which use local broadcasts.
     */
    LoginReceiver loginReceiver = new LoginReceiver();
    ReleaseAdReceiver releaseAdReceiver = new ReleaseAdReceiver();
    /**
     * Passed to PageLoadReporter as the load start time when the web view is released.
     */
    private long loadStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up the progress bar, title bar and root
        // container.
        setContentView(R.layout.wdb_webview);
        initViews();
        // The receivers are registered after initViews because their handlers use webView.
        registerLoginReceiver();
        registerReleaseAdReceiver();
    }

    private void initViews() {
        // The pay receiver is registered first, before any view is looked up.
        registerPayReceiver();
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        titlebar = (CommonTitlebar) findViewById(R.id.titlebar);
        titleText = titlebar.getCommonTitle();
        titleIcon = new ImageView(this);
        // Puts the title icon in the title bar's middle slot. Whether it or the text is shown is
        // decided later in onModifyTitleReq.
        titlebar.addCustomView(CommonTitlebar.Position.Middle, titleIcon, 72.0f, 18.0f, null);
        titlebar.setOnBackClickListener(this);
        // Builds and configures the web view without loading a URL; loading waits for onResume.
        initWebView(getIntent());
        // The share button opens the share panel through shareWebView. It stays hidden until share
        // info arrives.
        shareIcon = titlebar.addImageView(CommonTitlebar.Position.Right, R.drawable.web_share_icon, 20.0f, 20.0f,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareWebView();
                    }
                });
        if (shareIcon != null) {
            shareIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        shareIcon.setVisibility(View.GONE);
    }

    private void initWebView(Intent intent) {
        // One snack bar is shared by the web view and the page client for warnings. It is laid
        // over the web view in the container.
        topSnackBar = new TopSnackBar(this);
        webView = new WDBWebView(this);
        webView.setWarningTipView(topSnackBar);
        webHelper = new WebPageClient(this);
        webHelper.setSnackBar(topSnackBar);
        activityResultHandler = new ActivityResultClient(this);

        webView.setId(R.id.ptr_content_view);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webViewContainer = new WdbWebViewContainer(getApplicationContext());
        webViewContainer.addContentView(webView);
        // The snack bar fills the container's width, and its height is 44dp converted to pixels
        // for this device.
        int size = (int) TopSnackBar.dipToPx(getApplicationContext(), 44.0f);
        webViewContainer.addView(topSnackBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // Pull-to-refresh stays on unless the URL has disableHeaderRefresh=1. A pull reloads the
        // page, and onProgress ends the refresh indicator when progress reaches 100.
        if (shouldPullToRefresh(intent)) {
            webViewContainer.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
            webViewContainer.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onPullDownToRefresh() {
                    // The null check is needed because releaseWebView sets webView to null.
                    if (webView != null) {
                        webView.reload();
                    }
                }

                @Override
                public void onPullUpToRefresh() {
                }
            });
        } else {
            webViewContainer.setMode(WdPullToRefreshBase.Mode.DISABLED);
            webViewContainer.setOnRefreshListener(null);
        }
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout contentContainer = (LinearLayout) findViewById(R.id.wdb_webview_root);
        contentContainer.addView(webViewContainer);
        // The callback must be attached before create() installs webHelper as the page client, so
        // that the first page events reach this activity.
        webHelper.setPageCallback(this);
        // The bridge is built after webView and webHelper exist, because the title, web-view and
        // other plugins receive them.
        initJsBridge();
        // The builder collects the settings, host, default and page clients, the activity-result
        // client and both interceptors. create() applies them all to webView.
        webCreator = WDWebCreator.with(webView)
                .setSettingsConfig(new WebSettingsConfig(getApplicationContext()))
                .setHostClient(new com.fenvolin.qualator.buyer.hybrid.client.HostWebClient(this))
                .setActivityResultClient(activityResultHandler)
                .setDefaultClient(new com.fenvolin.qualator.buyer.hybrid.client.DefaultWebClient())
                .setPageClient(webHelper)
                .setUTInterceptor(new IUTInterceptor() {
                    @Override
                    public void trace(ParamInfo paramInfo) {
                        if (paramInfo.name == ParamInfo.UT_NAME.UT_PAGE_FINISH) {//页面加载完成
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder.setEventId(3104);
                            builder.setArg1("loadSuccess");
                            builder.setArg2(paramInfo.params.get("url"));
                            builder.setArg3(paramInfo.params.get("time"));
                            WDUT.commitEvent(builder);
                        } else if (paramInfo.name == ParamInfo.UT_NAME.UT_PAGE_ERROR) {//页面加载错误
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder.setEventId(3104);
                            builder.setArg1("loadFailed");
                            builder.setArg2(paramInfo.params.get("failingUrl"));
                            builder.setArg3(paramInfo.params.get("time"));
                            // Only the error event carries the error code and description, in the
                            // extra args map.
                            HashMap<String, String> args = new HashMap<>();
                            args.put("code", paramInfo.params.get("errorCode"));
                            args.put("error", paramInfo.params.get("description"));
                            builder.setArgs(args);
                            WDUT.commitEvent(builder);
                        } else if (paramInfo.name == ParamInfo.UT_NAME.UT_ON_JSPROMPT) {//jsPrompt
                            TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder();
                            builder.setEventId(4007);
                            builder.setArg1(paramInfo.params.get("message"));
                            WDUT.commitEvent(builder);
                        }
                    }
                })
                .setProtocolInterceptor(new IProtocolInterceptor() {
                    @Override
                    public boolean handle(WebView webView, String url, String frontPageTitle) {
                        boolean hasHandled = false;
                        if (jsBridge != null) {
                            jsBridge.handle(url, frontPageTitle, loader);
                            hasHandled = true;
                        }
                        return hasHandled;
                    }

                    @Override
                    public void extensionConfig(WDWebCreator wdWebCreator) {
                        // Extra user-agent tokens, including the bridge's own field, are added
                        // while the creator is being built.
                        wdWebCreator.addUserAgent("Cambridge/1.0.6");
                        wdWebCreator.addUserAgent(JSBridge.userAgentField());
                    }
                })
                .create();
    }

    private void initJsBridge() {
        // Registers the plugins in the order shown. The title, login, page, UI and activity
        // plugins call back into this activity, and the web-view plugin calls into webView and
        // webHelper.
        jsBridge = JSBridge.create(WebViewActivity.this)
                .addPlugin(new TitlePlugin(WebViewActivity.this, webView, new TitlePlugin.TitleHandler() {
                    @Override
                    public boolean onTitle(JSONObject args) {
                        // Returns true only for a non-empty title, which is shown through
                        // webHelper. An empty or missing title leaves the current one and returns
                        // false.
                        boolean success = false;
                        String title = args.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            webHelper.setTitle(title);
                            success = true;
                        }
                        return success;
                    }
                }))
                .addPlugin(new ContainerPlugin(WebViewActivity.this))
                .addPlugin(new LoginPlugin(WebViewActivity.this, new LoginPlugin.LoginHandler() {
                    @Override
                    public void onLogin(final Context context, JSONObject args, final ICallback callback) {
                        // If the user is already logged in, it reports success at once. Otherwise
                        // it starts the app login check with a handler that reports success to the
                        // page and sets WebLoginState to logged in. No failure is reported to the
                        // page; exceptions are only logged.
                        try {
                            if (!AuthorityManager.isLogin(context)) {
                                // Gives the calling thread a Looper if it has none, before the
                                // login handler is created on that thread.
                                if (Looper.myLooper() == null) Looper.prepare();
                                BaseLoginHandler loginHandler = new BaseLoginHandler() {
                                    @Override
                                    public void onLoginSuccess() {
                                        try {
                                            callback.onSuccess(null);
                                            WebLoginState.setLoggedIn(true);
                                        } catch (Exception e) {
                                            logger.e("login failed in webview:" + e.getMessage());
                                        }
                                    }
                                };
                                AppUtil.checkLogin(context.getApplicationContext(), loginHandler);
                            } else {
                                callback.onSuccess(null);
                            }
                        } catch (Exception e) {
                            logger.e("login failed in webview:" + e.getMessage());
                        }
                    }
                }))
                .addPlugin(new BasicPlugin())
                .addPlugin(new PayPlugin(WebViewActivity.this))
                .addPlugin(new com.fenvolin.qualator.buyer.pay.PayResultPlugin(WebViewActivity.this))
                .addPlugin(new com.fenvolin.qualator.buyer.hybrid.plugin.AppContextPlugin(getApplicationContext()))
                .addPlugin(new com.fenvolin.qualator.buyer.hybrid.plugin.WebViewPlugin(webView, webHelper))
                .addPlugin(new com.fenvolin.qualator.buyer.hybrid.plugin.CommonPlugin())
                .addPlugin(new PagePlugin(WebViewActivity.this))
                .addPlugin(new UiPlugin(WebViewActivity.this))
                .addPlugin(new com.fenvolin.qualator.buyer.hybrid.plugin.ActivityPlugin(WebViewActivity.this))
                .setSecurityCheck(new com.qualator.lib.wdjsbridge.security.SecurityCheck() {
                    @Override
                    public Pair<Boolean, String> getWhiteListConfig() {
                        // The first pair value comes from enableWhiteListControl and the second
                        // from whiteListURLPattern. Both default to true and "" when the config or
                        // a key is missing. For example, {"enableWhiteListControl": false} yields
                        // (false, "").
                        Boolean allowRiskClient = true;
                        String allowedHosts = "";
                        JSONObject defaultConfig = AppConfig.getJsonConfig("kWDBJSBridgeConfig");
                        if (defaultConfig != null) {
                            allowRiskClient = defaultConfig.optBoolean("enableWhiteListControl", true);
                            allowedHosts = defaultConfig.optString("whiteListURLPattern", "");
                        }
                        return new Pair<>(allowRiskClient, allowedHosts);
                    }
                })
                .setTrace(new ITrace() {
                    @Override
                    public void trace(Map<String, String> traceInfo) {
                        // Copies the bridge's trace map into a HashMap for the builder's args and
                        // commits it on page "Page_UT".
                        HashMap<String, String> argsMap = new HashMap<>();
                        argsMap.putAll(traceInfo);
                        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(3116)
                                .setPage("Page_UT").setArgs(argsMap);
                        WDUT.commitEvent(builder);
                    }
                });
    }

    private void registerLoginReceiver() {
        // Receives redirect, login-result and logout actions, each handled in LoginReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginActions.ACTION_REDIRECT);
        filter.addAction(LoginActions.ACTION_LOGIN_RESULT);
        filter.addAction(LoginActions.ACTION_LOGOUT);
        // RECEIVER_NOT_EXPORTED exists from API 33. It keeps these login broadcasts from being
        // delivered by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    protected String getUrl(Intent intent) {
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                return data.toString();
            }
        }
        return null;
    }

    private boolean shouldPullToRefresh(Intent intent) {
        // Defaults to true. It returns false only when the parsed URL params contain
        // disableHeaderRefresh equal to "1". For example, "...?disableHeaderRefresh=1" gives
        // false, while "=0", a missing key, no data or no params all give true.
        if (intent != null) {
            final Uri data = intent.getData();
            if (data != null) {
                final String urlloadStr = data.toString();
                final ArrayMap<String, String> urlParams =
                        UrlParamUtil.parseParams(urlloadStr, true);
                if (urlParams != null && !urlParams.isEmpty()) {
                    final String disableHeaderRefreshFlag =
                            urlParams.get("disableHeaderRefresh");
                    return disableHeaderRefreshFlag != null ? !disableHeaderRefreshFlag.equals("1") : true;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackClick(View v) {
        if (!goBackIfPossible()) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only stored here. The load happens in onResume, which follows
        // onNewIntent, because needsReload is now true.
        super.onNewIntent(intent);
        setIntent(intent);
        needsReload = true;
    }

    private void applyIntent(Intent intent) {
        if (webView != null) {
            // A non-empty "title" extra is shown before the URL loads. loadIntentUrl loads from
            // the intent and returns the URL. An empty result finishes the activity, and the URL
            // is then recorded as a WDUT page property.
            final String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                webHelper.setTitle(title);
            }
            final String url = webView.loadIntentUrl(intent);
            if (TextUtils.isEmpty(url)) {
                finish();
            }
            HashMap<String, String> pageInfo = new HashMap<>(1);
            pageInfo.put("url", url);
            WDUT.updatePageProperties(pageInfo);
        }
    }

    private boolean goBackIfPossible() {
        // Returns true only when it actually moved back in the web history. Setting the "goback"
        // extra to false turns history navigation off, so back closes the page. A missing intent
        // or extra counts as true.
        boolean result = true;
        Intent intent = getIntent();
        boolean goback = intent != null ? intent.getBooleanExtra("goback", true) : true;
        if (webView != null && goback && webView.canGoBack()) {
            webView.goBack();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 拉起分享面板
     */
    private void shareWebView() {
        // Works only when the web view holds share info. It opens the share panel with the bean's
        // scene and momentsMode and records the click event.
        if (webView != null && webView.hasShareBean() && webView != null) {
            WebShareSellerNoteBean shareBean = webView.getShareBean();
            if (shareBean != null) {
                AppUtil.shareWebView(this, this, shareBean.scene, shareBean.momentsMode);
            }
            WDUT.commitClickEvent("dzbj_fenxiang");
        }
    }

    @Override
    public void onShare(int scene) {
        if (webView != null) {
            WebShareSellerNoteBean shareBean = webView.getShareBean();
            if (shareBean != null) {
                if (TextUtils.isEmpty(shareBean.title)) {
                    shareBean.title = AppUtil.getAppContext().getResources().getString(R.string.wdb_share_default_title);
                }
                String content = shareBean.content;
                if (TextUtils.isEmpty(content)) {
                    content = "无描述";
                }
                if (scene == 2) {
                    if (!TextUtils.isEmpty(shareBean.content_ext)) {
                        content = shareBean.content_ext;
                    }
                }

                ShareHelper share = new ShareHelper();
                // momentsMode 4 turns on image mode. Any mode except 3 clears miniPath in the
                // bean. For example, mode 3 keeps miniPath, and mode 4 sets image mode and clears
                // it.
                if (shareBean.momentsMode == 4) {
                    share.setImageMode(true);
                }
                if (shareBean.momentsMode != 3) {
                    shareBean.miniPath = "";
                }
                share.share(AppUtil.getAppContext(), shareBean.title, content, shareBean.url,
                        shareBean.cmd, scene, "h5", "", shareBean.cmd, null, null,
                        shareBean.miniPath, shareBean.miniId, shareBean.miniWithShareTicket);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shared helper sees the result first, then the page's result client, then the
        // superclass.
        ActivityResultHelper.onActivityResult(requestCode, resultCode, data, getApplicationContext());
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinishRequest() {
        // The page asked to close. The isFinishing check keeps finish from being called a second
        // time.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onModifyTitleReq(String text) {
        // The text is trimmed before matching, so " 美食汇 " matches the first case and shows its
        // icon with the text hidden. Any unmatched title is shown as text, and the icon is hidden.
        switch (text.trim()) {
            case "美食汇":
                titleIcon.setImageResource(R.drawable.web_icon_meishihui);
                swapVisibility(titleIcon, titleText);
                break;
            case "生活百货":
                titleIcon.setImageResource(R.drawable.web_icon_shenghuobaihuo);
                swapVisibility(titleIcon, titleText);
                break;
            case "美妆护肤":
                titleIcon.setImageResource(R.drawable.web_icon_meizhuanghufu);
                swapVisibility(titleIcon, titleText);
                break;
            case "妈咪宝贝":
                titleIcon.setImageResource(R.drawable.web_icon_mamibaobei);
                swapVisibility(titleIcon, titleText);
                break;
            case "时尚穿搭":
                titleIcon.setImageResource(R.drawable.web_icon_shishangchuanda);
                swapVisibility(titleIcon, titleText);
                break;
            default:
                titleText.setText(text);
                swapVisibility(titleText, titleIcon);
                break;
        }
    }

    @Override
    public void onPageStarted() {
        // Resets the bar only while it is still visible. After the first full load it stays hidden
        // for later pages.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onProgress(int progress) {
        // At 100 the refresh indicator is ended even if the bar is already gone. For example, 40
        // moves the bar to 40, and 100 sets it to 100, hides it and stops the refresh.
        if (progress == 100) {
            webViewContainer.onRefreshComplete();
        }
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void registerPayReceiver() {
        // Listens on local broadcasts for "pay_success" in the default category. PayResultReceiver
        // closes the page when that action arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_success");
        filter.addCategory("android.intent.category.DEFAULT");
        LocalBroadcastUitl.registerReceiver(this, payReceiver, filter);
    }

    @Override
    public void scroll(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

    @Override
    public void shareInfoGotCallback() {
        if (webView != null) {
            shareIcon.setVisibility(webView.getShareBean() != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadUrl(String url) {
        try {
            getIntent().setData(Uri.parse(url));
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }

    /**
     * Lets the bridge load URLs through the creator's web view. The protocol interceptor passes it
     * to jsBridge.handle.
     */
    ILoader loader = new ILoader() {
        @Override
        public void loadUrl(String url) {
            webCreator.getWebView().loadUrl(url);
        }
    };

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any "pay_success" broadcast closes this page.
            if (action.equals("pay_success")) {
                finish();
            }
        }
    }

    private void registerReleaseAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.action.release_ad.success");
        filter.addCategory("android.intent.category.DEFAULT");
        // Uses the same local broadcast manager from AppUtil that onDestroy uses to unregister.
        AppUtil.getLocalBroadcastManager().registerReceiver(releaseAdReceiver, filter);
    }

    private class ReleaseAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After an ad is released, the page state is prepared for reload and the current URL
            // is loaded again.
            if (TextUtils.equals("com.android.action.release_ad.success", intent.getAction())) {
                WebReloadHelper.prepareReload(webView);
                loadUrl(webView.currentUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each local receiver is unregistered and set to null. The web view release is wrapped so
        // that an exception is reported as a "destroyView" event with its stack trace, and
        // super.onDestroy still runs.
        if (payReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        if (releaseAdReceiver != null){
            AppUtil.getLocalBroadcastManager().unregisterReceiver(releaseAdReceiver);
            releaseAdReceiver = null;
        }
        try {
            releaseWebView();
        } catch (Exception e) {
            HashMap<String, String> pageInfo = new HashMap<>(1);
            pageInfo.put("exception", com.jalnelix.android.lib.ut.util.ValueUtil.toArgValue(
                    com.jalnelix.android.lib.ut.util.ExceptionUtil.getStackTrace(e)));
            WDUT.commitClickEvent("destroyView", pageInfo);
        }
        super.onDestroy();
    }

    private void releaseWebView() {
        // Releases the page client and removes the bridge's plugins first. It then reports the
        // load if webHelper has reporting enabled, detaches the container and the web view, clears
        // the refresh listener, and destroys the web lifecycle before dropping the references. The
        // login receiver is unregistered last.
        webHelper.release();
        jsBridge.removeAllPlugins();
        if (webViewContainer != null && webView != null) {
            if (webHelper.reportEnabled) {
                PageLoadReporter.getInstance().report(WebViewActivity.this, webView.currentUrl, "WebViewActivity",
                        loadStartTime);
            }
            LinearLayout contentContainer = (LinearLayout) findViewById(R.id.wdb_webview_root);
            contentContainer.removeView(webViewContainer);
            webViewContainer.removeView(webView);
            webViewContainer.setOnRefreshListener(null);
            webViewContainer = null;
            webCreator.getWebLifeCycle().onDestroy();
            webView = null;
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the web view actually went back. Otherwise the
        // default handling runs, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackIfPossible()) return true;
        return super.onKeyDown(keyCode, event);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A redirect URL-decodes the "redirect" extra, using "" when it is absent, and loads
            // it. A login result with code 5 goes back only. Any other code reloads the current
            // URL; a missing code also reloads, because the second check defaults to 1. Logout
            // notifies both notification centers.
            if (intent.getAction().equals(LoginActions.ACTION_REDIRECT)) {
                String redirectUrl = intent.getStringExtra("redirect");
                redirectUrl = redirectUrl == null ? "" : URLDecoder.decode(redirectUrl);
                WebViewActivity.this.loadUrl(redirectUrl);
            } else if (intent.getAction().equals(LoginActions.ACTION_LOGIN_RESULT) && intent.getIntExtra("code", 0) == 5) {
                WebViewActivity.this.goBackIfPossible();
            } else if (intent.getAction().equals(LoginActions.ACTION_LOGIN_RESULT)) {
            }
            if (intent.getAction().equals(LoginActions.ACTION_LOGIN_RESULT) && intent.getIntExtra("code", 1) != 5) {
                WebReloadHelper.prepareReload(webView);
                WebViewActivity.this.loadUrl(webView.currentUrl);
            }
            if (intent.getAction().equals(LoginActions.ACTION_LOGOUT)) {
                LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
                com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter.getInstance().notify(com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
            }
        }
    }

    @Override
    public void postUrl(String s, byte[] bytes) {
        // postUrl and loadUrl do nothing once releaseWebView has set webView to null.
        if (webView != null) {
            webView.postUrl(s, bytes);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private void swapVisibility(View visible, View gone) {
        // Shows the first view and hides the second.
        visible.setVisibility(View.VISIBLE);
        gone.setVisibility(View.GONE);
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent is applied only once for each time needsReload is set. Later resumes just
        // forward to the web lifecycle.
        if (needsReload) {
            applyIntent(getIntent());
            needsReload = false;
        }
        webCreator.getWebLifeCycle().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and stop are forwarded to the web lifecycle after the superclass call.
        webCreator.getWebLifeCycle().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webCreator.getWebLifeCycle().onStop();
    }

}
