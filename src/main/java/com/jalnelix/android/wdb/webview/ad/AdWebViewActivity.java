/*
 * Hosts an ad landing page in a WebView built by WDWebCreator, together with a title bar, a
 * progress bar, a pull-to-refresh container and an error overlay. onCreate reads the start URL
 * from the activity params and applies options derived from it: full screen, title visibility,
 * status bar theme and WebView core type. It then builds the views and the JS bridge. The URL
 * itself is loaded on the first onResume, and again after each onNewIntent, through the
 * pendingLoad flag. Every page start re-applies the URL options and re-selects the IActionHandler
 * that receives back and close presses. Messages from the page arrive on "WdAdJSInterface" and go
 * to AdJsBridgeDispatcher, whose replies and close requests come back through the callback field.
 */
package com.jalnelix.android.wdb.webview.ad;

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
import android.webkit.JavascriptInterface;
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
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.EmptyView;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.WDPullDownWebView;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.create.SecurityClickCallBack;
import com.jalnelix.android.wdb.webview.create.WdbWebViewCreateHelper;
import com.jalnelix.android.wdb.webview.impl.AdActionHandler;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DownloadListener;
import com.jalnelix.android.wdb.webview.impl.H5ErrorListener;
import com.jalnelix.android.wdb.webview.impl.KefuActionHandler;
import com.jalnelix.android.wdb.webview.impl.WDBWebSettings;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.jalnelix.android.wdb.webview.util.WXH5PayHandler;
import com.jalnelix.android.wdb.webview.util.WebViewUrlParams;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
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
 * Implements H5ErrorListener.UiCallback so the H5ErrorListener given to the creator can call
 * errorHappened. The View.OnClickListener onClick is empty; the buttons are wired with method
 * references instead.
 */
@NavAuth(isH5 = true)
public class AdWebViewActivity extends DefaultActivity implements View.OnClickListener, H5ErrorListener.UiCallback {

    // Webview components.
    private WdbWebViewContainer webViewContainer;
    private ProgressBar progressBar;
    /**
     * Built in createWebView during onCreate. The lifecycle, key and back methods below use it
     * directly, so they run only after onCreate has set it.
     */
    private WDWebCreator webCreator;

    /**
     * Holds the security dialog and the URL interceptor that shouldInterceptUrl consults. It is
     * created first in onCreate, so both the start load and link clicks can use it.
     */
    private WdbWebViewCreateHelper createHelper;


    /**
     * Handed to AdJsBridgeDispatcher for every page message. loadUrl posts the script to the
     * WebView's message queue, so the load runs on the thread that owns the WebView whatever
     * thread the bridge call came in on. onFinishRequested goes through the overridden finish.
     */
    AdJsCallback callback = new AdJsCallback() {
        @Override
        public void onFinishRequested() {
            finish();
        }

        @Override
        public void loadUrl(String url) {
            // If there is no WebView, the script is dropped without notice.
            if (webCreator.getWebView() != null) {
                webCreator.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        webCreator.getWebView().loadUrl(url);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Parsing the intent params before super.onCreate lets getStartUrl read the start URL at
        // once. getStartUrl repeats this parse once if mParams is still null.
        super.initParamAndFragment(getIntent());
        super.onCreate(savedInstanceState);
        String url = getStartUrl(false);
        // setup security dialog
        setupSecurityDialog(url);
        // adjust full screen flag
        WebViewUrlParams.applyFullScreen(url, this);
        // The layout must be set before initViews, which looks up the title bar, progress bar and
        // WebView root by id.
        setContentView(R.layout.wdb_webview_main_activity);
        // config webview core type by url
        WebViewUtil.configWebViewCoreType(url);

        // initViews creates the WebView, closeButton and, through initJsBridge, the
        // InterceptCallbackManager. initActionHandlers must follow it because AdActionHandler
        // takes that manager and KefuActionHandler takes closeButton. updateTitleBar also needs
        // titleBar, which initViews assigns.
        initViews();
        //init action callback
        initActionHandlers(url);
        // adjust titlebar visibility
        updateTitleBar(url);
    }

    //security check
    private void setupSecurityDialog(String url) {
        // The dialog callback ignores confirm. It closes the activity only when no page is showing
        // yet, meaning the creator, its WebView or the current URL is missing or empty.
        createHelper = new WdbWebViewCreateHelper(this, url);
        createHelper.initSecurityDialog(new SecurityClickCallBack() {
            @Override
            public void onSecurityCallBack(String url, boolean confirm) {
                if (webCreator == null || webCreator.getWebView() == null || TextUtils.isEmpty(webCreator.getWebView().getUrl())) {
                    finish();
                }
            }
        });
    }

    /**
     * 拦截器相关
     */
    private boolean shouldInterceptUrl(String url) {
        // Returns false when there is no helper or no interceptor. True means the interceptor
        // consumed the URL, and callers then neither load nor route it.
        return createHelper != null && createHelper.getUrlInterceptor() != null
                && createHelper.getUrlInterceptor().intercept(url);
    }

    /**
     * Decided from the start URL, not from the page currently shown.
     */
    public boolean supportSlideBack() {
        return WebViewUrlParams.isPopGestureEnabled(getStartUrl(false));
    }

    /**
     * update titlebar according to url
     */
    private void updateTitleBar(String url) {
        // adjust title visibility
        titleBar.setVisibility(
                WebViewUrlParams.isTitleShown(url) ? View.VISIBLE : View.GONE);
        // With the title shown, the view with id webview_title_indicator is pushed 44dp down,
        // below the title bar. Without the title, its top margin equals the status bar height.
        if (WebViewUrlParams.isTitleShown(url)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams();
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(this, 44);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams();
            layoutParams.topMargin = WDBStatusBarUtils.getStatusBarHeight(this);
        }
        // adjust status bar theme
        WebViewUrlParams.applyStatusBarTheme(url, this, titleBar);
    }

    // Strategy pattern.
    private IActionHandler actionHandler;
    /**
     * Created once in initActionHandlers. KefuActionHandler wraps it, and actionHandler is set to
     * it directly for every non-Kefu URL.
     */
    private IActionHandler fallbackActionHandler;

    private void initActionHandlers(String url) {
        fallbackActionHandler = new AdActionHandler(interceptCallbackManager, this);
        selectActionHandler(url);
    }



    /**
     * Select an ActionHandler according to the url
     */
    private void selectActionHandler(String url) {


            // Runs on every page start. If a KefuActionHandler is already active, consecutive Kefu
            // pages return here without creating a new one or calling onActive again. Every
            // non-Kefu page start assigns the fallback and calls its onActive once more.
            if (KefuActionHandler.isKefuUrl(url)) {
                if (actionHandler instanceof KefuActionHandler) {
                    return;
                }
                actionHandler = new KefuActionHandler(fallbackActionHandler, closeButton);

            } else {
                actionHandler = fallbackActionHandler;
            }
        actionHandler.onActive();
    }


    // Titlebar components.
    private WDBTitleBar titleBar;
    /**
     * Starts hidden. It is passed to KefuActionHandler and returned by getWebViewCloseBtn.
     */
    private TextView closeButton;
    private VIcon backIcon;
    private TextView titleView = null;
    private ImageView titleIcon;

    private void initViews() {
        // Init title bar.
        titleBar = findViewById(R.id.webview_titlebar_layout);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);


        titleIcon = new ImageView(this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ScreenUtils.dp2px(this, 72), ScreenUtils.dp2px(this, 18));
        titleIcon.setLayoutParams(layoutParams);



        // Init progress bar.
        progressBar = findViewById(R.id.wdb_webview_progressbar);
        // Progress runs from 0 to 100, matching WebView progress. The bar is set to GONE at 100,
        // and after that onPageStarted and onProgressChanged leave it alone.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);


        /**
         * close btn tapped
         */
        closeButton = new TextView(this);
        closeButton.setText("关闭");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setTextColor(Color.parseColor("#ff636363"));
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Placed at index 1 among the title bar's left views. Clicks go to the current action
        // handler.
        titleBar.addLeftView(1, closeButton);
        /**
         * back btn tapped
         */
        titleBar.getLeftBackView().setOnClickListener(this::onBackClicked);


        // Init webview.
        initWebView();

    }

    private void onCloseClicked(View view) {
        // Delegated to the current handler, so Kefu pages and ad pages can act differently on
        // close.
        actionHandler.onCloseAction();
    }

    /**
     * 返回
     */
    private void onBackClicked(View view) {
        actionHandler.onBackAction();
    }



    /**
     * Init webview and attach it to the page root.
     */
    private void initWebView() {
        long startTime = System.currentTimeMillis();
        JSONObject configObj = ConfigUtil.getConfig("X5WebViewConfig");
        boolean runningOnWebViewX5 = false;
        if (configObj != null) {
            // Defaults to true when the config object has no "useX5Downgrade" key. It stays false
            // when the "X5WebViewConfig" config is missing.
            runningOnWebViewX5 = configObj.optBoolean("useX5Downgrade", true);

        }
        long costTime = System.currentTimeMillis() - startTime;
        // Logs only when WDWebUtils reports the app as debuggable.
        if (WDWebUtils.isDebugAble(this)) {
            Log.e("WDWebView_Create", "WebView create time:" + costTime + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes() + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }

        createWebView();

        // The WebView fills the container, and the container fills the root LinearLayout.
        webCreator.getWebView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webCreator.getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        webViewContainer = new WdbWebViewContainer(getApplicationContext());
        webViewContainer.addContentView(webCreator.getWebView());
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout root = findViewById(R.id.wdb_webview_root);
        root.addView(webViewContainer);

        initJsBridge();
    }

    /**
     * create webview
     */
    private void createWebView() {
        // Assembles the WebView with a load listener plus settings, download, file chooser, error
        // and video-fullscreen helpers. The listener drives the progress bar, the title, the
        // per-URL options and link routing.
        webCreator = WDWebCreator.with(new WDPullDownWebView(this))
                .setLoadListener(new ILoadListener() {

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

                        // 处理进度
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            // Reset only while the bar is still visible.
                            progressBar.setProgress(0);
                        }
                        // about:blank is also what errorHappened loads. For it, goBack runs
                        // instead of the URL updates below. goBack only moves when the intent's
                        // "goback" extra is not false and the history has an earlier entry.
                        if ("about:blank".equals(url)) {
                            goBack();
                            return;
                        }
                        try {
                            // Stores the page URL as intent data and switches header refresh per
                            // URL. A failure here is only logged, so the title bar, full-screen
                            // and handler updates below still run.
                            getIntent().setData(Uri.parse(url));
                            if (WebViewUrlParams.isHeaderRefreshEnabled(url)) {
                                refreshEnable();
                            } else {
                                refreshDisable();
                            }
                        } catch (Exception e) {
                            LogUtil.getLogger().w(e.getMessage(), e);
                        }
                        // The title bar, full screen and action handler are re-derived from each
                        // new page URL.
                        updateTitleBar(url);
                        WebViewUrlParams.applyFullScreen(url, AdWebViewActivity.this);
                        selectActionHandler(url);

                    }


                    @Override
                    public void onPageFinished(WebView webView, String url) {

                    }

                    @Override
                    public void onProgressChanged(WebView webView, int progress) {
                        // Ends any pull-to-refresh at 100, even when the progress bar is already
                        // hidden.
                        if (progress == 100) {
                            webViewContainer.onRefreshComplete();
                        }
                        if (progressBar.getVisibility() == View.GONE) {
                            return;
                        }
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onReceivedTitle(WebView webView, String title) {
                        // The page title goes to both titleView and the title bar, and titleIcon
                        // is hidden.
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                        titleBar.setTitle(title);
                        titleIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {

                    }

                    // Returns true to stop the WebView from loading the URL itself. Empty,
                    // unparsable or intercepted URLs are blocked. Network URLs load in the WebView
                    // unless they start or complete a WeChat H5 payment. Any other scheme is
                    // handed to the system.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        if (!TextUtils.isEmpty(url)) {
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
                            if (URLUtil.isNetworkUrl(url)) {
                                //微信h5支付
                                if (WXH5PayHandler.isWXH5Pay(url)) {
                                    // A new handler replaces any pending one and remembers this
                                    // payment, so a later redirect URL can be recognised.
                                    wxPayHandler = new WXH5PayHandler();
                                    return wxPayHandler.pay(url);
                                } else if (wxPayHandler != null) {

                                    // A pending payment survives exactly one more network URL: it
                                    // is cleared after that URL whether or not it was the
                                    // redirect.
                                    if (wxPayHandler.isRedirectUrl(url)) {
                                        boolean ret = wxPayHandler.redirect();
                                        wxPayHandler = null;
                                        return ret;
                                    }
                                    wxPayHandler = null;
                                }
                                return false;
                            } else {
                                //微信的h5支付拉起
                                if (wxPayHandler != null && wxPayHandler.isWXLaunchUrl(url)) {
                                    // launchWX runs only while a payment is pending and the URL is
                                    // its launch URL. Otherwise the URL goes out as a VIEW intent.
                                    wxPayHandler.launchWX(webView, url);
                                } else {
                                    try {
                                        // Clearing component and selector and adding
                                        // CATEGORY_BROWSABLE limits the intent to apps that accept
                                        // browsable links for this URI. When none exists,
                                        // startActivity throws; an Alipay URL then gets a toast
                                        // and any other URL is only logged.
                                        Intent showVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        showVideoIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        showVideoIntent.setComponent(null);
                                        showVideoIntent.setSelector(null);
                                        startActivity(showVideoIntent);
                                    } catch (Exception e) {
                                        /**
                                         * 跳转支付宝，防止拉起支付宝崩溃
                                         * 未检测到支付宝客户端
                                         */
                                        if (isAliLaunchUrl(url)) {
                                            ToastManager.appDefaultToast(AdWebViewActivity.this, "未检测到支付宝客户端");
                                        }
                                        e.printStackTrace();
                                    }
                                }
                                // Non-network schemes are always consumed here, even when no app
                                // handled them.
                                return true;
                            }
                        }
                        // An empty URL is blocked as well.
                        return true;
                    }

                    @Override
                    public void doUpdateVisitedHistory() {

                    }
                })
                .setWebSettings(new WDBWebSettings(getApplicationContext(), false))
                .setDownloadListener(new DownloadListener(this))
                .setFileChooser(new DefaultFileChooser(this))
                .setErrorListener(new H5ErrorListener(this))
                .setVideoFullscreenCompat(
                        new WDWebCreator.VideoFullscreenCompat(getWindow(),
                                findViewById(R.id.wdb_webview_root), (ViewGroup) findViewById(R.id.webview_video))
                )
                .createWDWeb();
    }

    public boolean isAliLaunchUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("alipays:") || url.startsWith("alipay");
    }

    // Js communication channels.

    private void initJsBridge() {
        // Exposes JSBridgeCall to page scripts as the global WdAdJSInterface. A page sends a
        // message by calling WdAdJSInterface.call with a JSON string.
        interceptCallbackManager = new InterceptCallbackManager();
        webCreator.getWebView().addJavascriptInterface(new JSBridgeCall(), "WdAdJSInterface");
    }

    public class JSBridgeCall {
        @JavascriptInterface
        public void call(String data) {
            // Every incoming message is logged in full at error level before it is dispatched.
            Log.e("devuser-js", "data is " + data);
            AdJsBridgeDispatcher.dispatch(data, callback);
        }
    }

    private InterceptCallbackManager interceptCallbackManager;


    /**
     * 获取H5首页
     */
    protected String getStartUrl(boolean needRetry) {
        // Returns the "url" param. If params are missing, it re-parses the intent once; needRetry
        // stops further recursion. It returns null if the param is still missing.
        if (mParams != null) {
            return mParams.get("url");
        } else {
            if (!needRetry) {
                super.initParamAndFragment(getIntent());
                return getStartUrl(true);
            }
        }
        return null;
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one. pendingLoad makes the next onResume call
        // loadStartUrl again.
        setIntent(intent);
        //处理是否重新加载url
        pendingLoad = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Full screen is applied from the start URL, not the current page, each time the
            // window regains focus.
            WebViewUrlParams.applyFullScreen(getStartUrl(false), this);
        }
    }


    /**
     * True at first, so the first onResume loads the start URL. It is cleared after that load and
     * set again by onNewIntent.
     */
    private boolean pendingLoad = true;

    private void loadStartUrl(Intent intent) {
        //发生了webview无法启动的情况
        if (webCreator.getWebView() == null) {
            return;
        }
        String url = getStartUrl(false);
        // With no start URL there is nothing to show, so the activity closes.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // An intercepted start URL is left to the interceptor. It is neither loaded nor reported
        // to WDUT.
        if (shouldInterceptUrl(url)) {
            return;
        }
        webCreator.getWebView().loadUrl(url);

        // Records the loaded URL as a WDUT page property and syncs it right away.
        HashMap<String, String> paramMap = new HashMap<>(1);
        paramMap.put("url", url);
        WDUT.appendPageProperty(this, paramMap);
        WDUT.postSyncPageProperty(this);
    }



    /**
     * 页面返回。
     *
     * @return true表示页面有内容, goback成功。false表示页面无内容，交给activity处理。
     */
    public boolean goBack() {
        boolean result = false;
        boolean useIntentFlag = true;
        Intent intent = getIntent();
        if (null != intent) {
            // The "goback" extra defaults to true. An intent carrying false disables history
            // navigation, and goBack then always returns false.
            useIntentFlag = intent.getBooleanExtra("goback", true);
        }
        if (useIntentFlag && webCreator.getWebView().canGoBack()) {
            webCreator.getWebView().goBack();
            result = true;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // If releasing fails, a WDUT click event named "destroyView" is sent with the exception
        // message, and super.onDestroy still runs.
        try {
            releaseWebView();
        } catch (Exception e) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("exception", e.getMessage());
            WDUT.commitClickEvent("destroyView", params);
        }
        super.onDestroy();
    }

    /**
     * webview 销毁
     */
    private void releaseWebView() {
        // Detaches the container from the root and the WebView from the container, then destroys
        // the WebView through its lifecycle. The container is nulled, so a second call does
        // nothing.
        if (webViewContainer != null && webCreator.getWebView() != null) {
            LinearLayout root = findViewById(R.id.wdb_webview_root);
            root.removeView(webViewContainer);
            webViewContainer.removeView(webCreator.getWebView());
            webViewContainer.setOnRefreshListener(null);
            webViewContainer = null;
            webCreator.getWebLifeCycle().onDestroy();
        }
    }


    public View getWebViewCloseBtn() {
        return closeButton;
    }



    /**
     * 启用下拉刷新
     */
    public void refreshEnable() {
        // Clearing the listener before setting a new one replaces any earlier listener. A pull
        // reloads and ends the refresh at once; onProgressChanged also ends it at 100.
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


    /**
     * 禁止PullToRefresh
     */
    public void refreshDisable() {
        // errorHappened calls this before showing its overlay, and the retry button restores
        // refresh only if it was on.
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
        // The start URL loads here rather than in onCreate, so it also reloads after onNewIntent.
        // The flag is cleared after loadStartUrl even if that call finished the activity or the
        // URL was intercepted.
        if (pendingLoad) {
            loadStartUrl(getIntent());
            pendingLoad = false;
        }

        String currentFullUrl = getWebViewUrl();
        try {
            Uri uri = Uri.parse(currentFullUrl);
            // The page name is always "ADBrowser", whatever URL is showing.
            WDUT.updatePageName(this, "ADBrowser");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forwarded to the WebView lifecycle after super, as onPause and onStop do.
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
        // The creator gets the first chance at back. False means it did not handle it, and the
        // default back handling runs.
        if (!webCreator.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always goes to the current action handler and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            actionHandler.onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getWebViewUrl() {
        // The current page URL, which can differ from the start URL after navigation.
        return webCreator.getWebView().getUrl();
    }

    /**
     * Shows the error view; errors on apk urls are ignored while the network is available.
     */
    @Override
    public void errorHappened(String url) {
        boolean isNetWorkValid = NetworkUtils.isNetworkAvalid(getApplicationContext());
        if (isNetWorkValid) {
            if (!TextUtils.isEmpty(url) && url.contains(".apk")) {
                return;
            }
        }
        // Loading about:blank also fires onPageStarted, which calls goBack for that URL.
        webCreator.getWebView().loadUrl("about:blank");
        updateTitleBar("about:blank");
        // The refresh mode is read before refreshDisable below, so retry turns refresh back on
        // only if it was enabled.
        final boolean isCanRefresh = webViewContainer.getCurrentMode() != WdPullToRefreshBase.Mode.DISABLED;

        final View view = LayoutInflater.from(this).inflate(R.layout.wdb_webview_error_view, null,
                false);
        EmptyView emptyView = view.findViewById(R.id.webview_empty_view);
        emptyView.setEmptyArea(true);

        // The network is checked again to choose the offline or request-error text, image and
        // button label.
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

        // Retry removes the overlay from the view with id root, makes webview_title_indicator
        // visible and steps the WebView history back.
        emptyView.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanRefresh) {
                    refreshEnable();
                }
                findViewById(R.id.webview_title_indicator).setVisibility(View.VISIBLE);
                ViewGroup parent = findViewById(R.id.root);
                parent.removeView(view);
                webCreator.getWebView().goBack();
            }
        });

        // The overlay's back control closes the activity.
        view.findViewById(R.id.webview_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshDisable();
        ViewGroup parent = findViewById(R.id.root);
        // The overlay is added full size to the view with id root, on top of the page.
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void finish() {
        // ActivityStore is notified before every finish, including those from the bridge's
        // closeSelf, the security dialog and an empty start URL.
        ActivityStore.detectAppTask(this);
        super.finish();
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Each of these three start paths reports to ActivityStore. startActivityIfNeeded reports
     * before starting, and the other two report after.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestId, Bundle options) {
        super.startActivityForResult(intent, requestId, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * 处理微店内微信H5支付
     */
    private WXH5PayHandler wxPayHandler;
}
