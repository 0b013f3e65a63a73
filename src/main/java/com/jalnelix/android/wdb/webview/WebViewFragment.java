/*
 * Hosts an H5 page in a web view inside a fragment, and surrounds that web view with a title bar,
 * a progress bar, a share icon, a pull-to-refresh container and JS bridge plugins. All setup runs
 * in onViewCreated in a fixed order: URL interceptor, views and web view, broadcast receivers,
 * action handler, then per-URL config. Inside initWebView, the JS bridge is built before the web
 * creator that consumes it. The initial URL is loaded only on the first onResume. After that,
 * load-listener callbacks drive progress, title, share-icon visibility and reconfiguration for
 * each new URL, and broadcasts for login, ad release and payment arrive through receivers. Load
 * errors swap in an inflated error view, and onDestroy unregisters the receivers and tears the web
 * view down.
 */
package com.jalnelix.android.wdb.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.EmptyView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.fenvolin.qualator.buyer.model.WebShareSellerNoteBean;
import com.jalnelix.android.wdb.webview.cache.InterceptCallbackManager;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.DownloadListener;
import com.jalnelix.android.wdb.webview.impl.FragmentActionHandler;
import com.jalnelix.android.wdb.webview.impl.H5ErrorListener;
import com.jalnelix.android.wdb.webview.impl.KefuActionHandler;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.jalnelix.android.wdb.webview.impl.WDBWebSettings;
import com.jalnelix.android.wdb.webview.interfaces.H5Listener;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.jalnelix.android.wdb.webview.interfaces.ITitleChangeListener;
import com.jalnelix.android.wdb.webview.interfaces.UrlCheckInterceptor;
import com.jalnelix.android.wdb.webview.interfaces.WDBWebViewDelegate;
import com.jalnelix.android.wdb.webview.plugin.buyer.AudioRecordPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.MediaAudioPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ScreenshotPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.Share;
import com.jalnelix.android.wdb.webview.plugin.buyer.UserInfoPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.NavigationPlugin;
import com.jalnelix.android.wdb.webview.util.WDBUrlCheckUtils;
import com.jalnelix.android.wdb.webview.util.WebViewUrlParams;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.jalnelix.android.wdb.webview.view.WdbWebViewContainer;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.util.WDUrlCheck;
import com.qualator.lib.webview.util.WDWebUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own callback target in three roles. It acts as the H5Listener bound to the
 * load listener, receiving progress, title, share and URL events. It acts as the UiCallback of the
 * H5ErrorListener, receiving errorHappened. It acts as the ShareDialog listener, receiving
 * onShare.
 */
@NavAuth(isH5 = true)
public class WebViewFragment extends DefaultFragment implements View.OnClickListener,
        ShareDialog.OnShareListener, H5ErrorListener.UiCallback,
        H5Listener {

    /**
     * Argument key for the page URL. getUrlFromArguments treats an empty value as absent, while
     * loadInitialUrl reads it directly and passes the value to the web view.
     */
    public static final String URL_KEY = "key_URL";

    //pay success receive action
    public static final String PAY_SUCCESS_ACTION = "pay_success";

    /**
     * Created in initWebView with this fragment as its listener and bound to the web creator. The
     * share methods read the title and share state it keeps.
     */
    public WDBLoadListener loadListener;

    /**
     * Created in initWebView and set to null again in releaseWebView during onDestroy.
     */
    private WDBWebViewDelegate webViewDelegate;

    private WDBTitleBar titleBar;

    /**
     * Starts GONE. It is handed to KefuActionHandler, and hideCloseView makes it INVISIBLE.
     */
    private TextView closeView;

    /**
     * The logo and the text title share the title bar's middle slot; switchTitleView shows one and
     * hides the other.
     */
    private ImageView logoView;

    private TextView titleView = null;

    private VIcon shareIcon;

    private ProgressBar progressBar;

    /**
     * Registered in initViews and unregistered in onDestroy, which then nulls it so a second
     * unregister is skipped.
     */
    private WebViewFragment.PayResultReceiver payReceiver = new WebViewFragment.PayResultReceiver();

    /**
     * Makes onResume load the initial URL once. It only flips after the web creator exists, so
     * while creation has failed every resume skips the load.
     */
    private boolean firstResume = true;

    /**
     * Pull-to-refresh wrapper around the web view. errorHappened reads its current mode to decide
     * whether retry should turn refresh back on.
     */
    private WdbWebViewContainer webViewContainer;

    /**
     * Either defaultActionHandler or a KefuActionHandler that wraps it. selectActionHandler sets
     * it per URL, and it receives every back and close click.
     */
    private IActionHandler currentActionHandler;

    private IActionHandler defaultActionHandler;

    /**
     * Built in initUrlInterceptor before initViews, because initWebView hands it to the delegate.
     */
    private UrlCheckInterceptor urlInterceptor;

    /**
     * One builder reused for every intercepted URL. Each interception overwrites its message and
     * buttons before a new dialog is created from it.
     */
    private AlertDialog.Builder securityDialog;

    private View rootView;

    /**
     * Stays null until initWebCreator runs. Because initWebView returns before that step when web
     * view creation fails, the lifecycle methods use a null value here to skip web work.
     */
    private WDBWebCreator webCreator;

    private WDBJSBridge jsBridge;

    /**
     * Created in initJsBridge during initViews. initActionHandler therefore has to run after
     * initViews to receive a non-null manager.
     */
    private InterceptCallbackManager interceptCallbackManager;

    /**
     * The bundle supplies the URL under URL_KEY and, optionally, "title" and "goback", which are
     * read later by loadInitialUrl and goBackInWebView.
     */
    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later methods look up child views by id on this root.
        rootView = inflater.inflate(R.layout.wdb_webview_main_activity, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null when the arguments lack a non-empty URL; the calls below receive it as is.
        String url = getUrlFromArguments(getArguments());
        Log.e("WebViewActivity", "from url:" + url);
        // Must come before initViews, since initWebView passes urlInterceptor to the delegate.
        initUrlInterceptor();
        // The core type is configured from the URL before initViews creates the web view that uses
        // it.
        WebViewUtil.configWebViewCoreType(url);
        initViews();
        registerLoginReceiver();
        registerAdReceiver();
        // Placed after initViews so the handlers get the intercept callback manager and closeView.
        initActionHandler(url);
        // Runs last because it needs titleBar and closeReceiver to be in place.
        applyUrlConfig(url);
    }

    /**
     * Runs at creation, again on each onLoadUrl, and with "about:blank" when an error page is
     * shown. Every call re-applies title visibility, indicator margin, status bar theme,
     * close-button rules and the close receiver for that URL.
     */
    private void applyUrlConfig(String url) {
        titleBar.setVisibility(WebViewUrlParams.isTitleShown(url) ? View.VISIBLE : View.GONE);
        // With the title shown, the indicator sits below a 44dp bar (132px at density 3);
        // otherwise it sits just below the status bar height.
        if (WebViewUrlParams.isTitleShown(url)) {
            ((FrameLayout.LayoutParams) rootView.findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin = AppUtil.DensityUtil.dip2px(getContext(), 44);
        } else {
            ((FrameLayout.LayoutParams) rootView.findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin = WDBStatusBarUtils.getStatusBarHeight(getContext());
        }

        WebViewUrlParams.applyStatusBarTheme(url, getActivity(), titleBar);
        WebViewUrlParams.applyDisableCloseButtonToFragment(url, this);

        WebViewUrlParams.registerCloseReceiverIfNeeded(url, closeReceiver, getActivity());
    }

    /**
     * A true return from intercept blocks the load inside the web view. A false return lets it
     * proceed.
     */
    private void initUrlInterceptor() {
        securityDialog = new AlertDialog.Builder(getContext()).setTitle("安全警告");
        urlInterceptor = new UrlCheckInterceptor() {
            @Override
            public boolean intercept(final String url) {
                // 非网络链接不做拦截
                if (!TextUtils.isEmpty(url) && !WDUrlCheck.isNetworkUri(Uri.parse(url))) {
                    return false;
                }
                // An untrusted network URL shows a warning dialog that names its host. The
                // positive button opens the URL outside the app, a trace event carrying the URL is
                // committed, and true blocks the in-app load.
                if (!TextUtils.isEmpty(url) && !WDUrlCheck.isTrustUrl(url)) {
                    securityDialog.setMessage(
                            "该链接将跳转到外部页面，可能存在风险"
                                    + "\n" + Uri.parse(url).getHost())
                            .setPositiveButton("打开链接", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WDBUrlCheckUtils.loadUrlExternal(getContext(), url);
                                    if (TextUtils.isEmpty(webViewDelegate.getUrl())) {
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (TextUtils.isEmpty(webViewDelegate.getUrl())) {
                                    }
                                }
                            });
                    securityDialog.create().show();
                    TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                    traceBuilder.setEventId(3505);
                    traceBuilder.setArg1(url);
                    WDUT.commitEvent(traceBuilder);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * The default handler is built once per view and kept, so a KefuActionHandler created later
     * can wrap it.
     */
    private void initActionHandler(String url) {
        defaultActionHandler = new FragmentActionHandler(interceptCallbackManager, this);
        selectActionHandler(url);
    }

    /**
     * For two Kefu URLs in a row, the second call returns early without calling onActive again.
     * Any non-Kefu URL reselects the default handler and calls onActive each time, including
     * repeat loads.
     */
    private void selectActionHandler(String url) {
        if (KefuActionHandler.isKefuUrl(url)) {
            if (currentActionHandler instanceof KefuActionHandler) {
                return;
            }
            currentActionHandler = new KefuActionHandler(defaultActionHandler, closeView);
        } else {
            currentActionHandler = defaultActionHandler;
        }
        currentActionHandler.onActive();
    }

    /**
     * Registering the pay receiver first means it exists even if initWebView returns early.
     */
    private void initViews() {
        registerPayReceiver();

        titleBar = rootView.findViewById(R.id.webview_titlebar_layout);

        progressBar = rootView.findViewById(R.id.wdb_webview_progressbar);
        // The 0–100 range matches the percent values that onProgress receives.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        // The title text and logo are built in code rather than in the layout; onModifyTitleReq
        // chooses which one fills the title bar middle.
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(1);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        logoView = new ImageView(getContext());
        // Logo size is fixed at 72×18 dp, converted to pixels for the current screen.
        logoView.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtils.dp2px(getContext(), 72), ScreenUtils.dp2px(getContext(), 18)));

        closeView = new TextView(getContext());
        closeView.setText("关闭");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeView.setTextColor(Color.parseColor("#ff636363"));
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(view -> onCloseClick(view));
        // Back and close clicks go through currentActionHandler, so a Kefu page can change how
        // they behave.
        titleBar.addLeftView(1, closeView);
        titleBar.getLeftBackView().setOnClickListener(view -> onBackClick(view));

        // Called before the share icon is built. When it fails early, loadListener, jsBridge and
        // webCreator stay null.
        initWebView();

        // The share icon stays hidden until shareInfoGotCallback finds share info for the page.
        shareIcon = new VIcon(getContext(), null, 0);
        shareIcon.setSize(24);
        shareIcon.setColor(Color.BLACK);
        shareIcon.setIconData("&#xe77f;");
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }
        titleBar.addRightView(shareIcon);
    }

    private void onCloseClick(View view) {
        currentActionHandler.onCloseAction();
    }

    private void onBackClick(View view) {
        currentActionHandler.onBackAction();
    }

    /**
     * Timing starts before the delegate's init, so the start time passed on and the debug log's
     * duration both include creation time.
     */
    private void initWebView() {
        long start = System.currentTimeMillis();

        webViewDelegate = new WDBWebViewDelegate();
        JSONObject jsonObject = ConfigUtil.getConfig("X5WebViewConfig");
        // With no config at all the downgrade flag is true, and when the config lacks the key it
        // also defaults to true.
        boolean useDownGrade = jsonObject == null || jsonObject.optBoolean("useX5Downgrade", true);
        // On failure the method returns before anything else is created, leaving the container,
        // listener, bridge and creator unset.
        if (!this.webViewDelegate.initWebView(getActivity(), WebViewUtil.useX5, useDownGrade)) {
            return;
        }
        webViewDelegate.setWebViewInitStartTime(start);
        long time = System.currentTimeMillis() - start;

        if (WDWebUtils.isDebugAble(getContext())) {
            Log.e("WDWebView_Create", "WebView create time:" + time + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes()
                    + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }

        webViewDelegate.setUrlInterceptor(urlInterceptor);

        loadListener = new WDBLoadListener(getContext(), webViewDelegate);

        webViewDelegate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webViewDelegate.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The container is built on the application context rather than the activity.
        webViewContainer = new WdbWebViewContainer(getContext().getApplicationContext());
        webViewContainer.addContentView(webViewDelegate.getWebView());
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout webViewRoot = rootView.findViewById(R.id.wdb_webview_root);
        webViewRoot.addView(webViewContainer);

        // Routes the load listener's H5Listener callbacks, such as progress, title and URL
        // changes, back to this fragment.
        loadListener.setListener(this);

        // initJsBridge must run first because the web builder takes the bridge. loadListener must
        // already exist because the bridge's Share plugin and title listener use it.
        initJsBridge();
        initWebCreator();
        jsBridge.addPlugin(new NavigationPlugin(getContext(), jsBridge.getLoader(), jsBridge));
        jsBridge.addPlugin(new AudioRecordPlugin(getContext(), jsBridge));
        jsBridge.addPlugin(new MediaAudioPlugin(getContext(), jsBridge));
        jsBridge.addPlugin(new ScreenshotPlugin(getContext(), jsBridge));
        jsBridge.addPlugin(new UserInfoPlugin(getContext()));

        webViewDelegate.setBlankPageMonitor(new WDWebView.ExceptionsMonitor() {
            //疑似空白页的回调
            @Override
            public void notifyMaybeBlankPage(String url) {
            }
        });
    }

    /**
     * Assembles the web creator from the bridge, settings, download, file chooser, error and load
     * listeners, plus fullscreen video handling that uses the window, the web root and the video
     * container.
     */
    private void initWebCreator() {
        WDBWebCreator.WDBWebBuilder builder = webViewDelegate.createWebBuilder()
                .setJSBridge(jsBridge)
                .setWebSettings(new WDBWebSettings(getContext().getApplicationContext()))
                .setDownloadListener(new DownloadListener(getContext()))
                .setFileChooser(new DefaultFileChooser(this))
                .setErrorListener(new H5ErrorListener(this))
                .setLoadListener(loadListener)
                .setVideoFullscreenCompat(new WDWebCreator.VideoFullscreenCompat(getActivity().getWindow(), rootView.findViewById(R.id.wdb_webview_root), (ViewGroup) rootView.findViewById(R.id.webview_video)));

        builder.setLongClickCallback(new DefaultWebViewLongClickListener());

        WDBWebCreator webCreator = builder.createWDWeb();
        this.webCreator = webCreator;
        // Binding gives the load listener access to the finished creator.
        loadListener.bind(webCreator);
    }

    /**
     * The intercept callback manager is created here and shared with the JS bridge and, later, the
     * default action handler.
     */
    private void initJsBridge() {
        interceptCallbackManager = new InterceptCallbackManager();

        jsBridge = webViewDelegate.createJSBridge()
                .setCallbackManager(interceptCallbackManager)
                // H5 通知标题变化时更新标题
                .setTitleChangeListener(new ITitleChangeListener() {
                    @Override
                    public boolean onTitleChange(JSONObject jsonObject) {
                        // A missing or empty title returns false and leaves the current title
                        // untouched. A non-empty one is handed to the load listener and returns
                        // true.
                        String title = jsonObject.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            loadListener.setTitle(title);
                            return true;
                        }
                        return false;
                    }
                })
                .addPlugin(new Share(loadListener));
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PAY_SUCCESS_ACTION)) {
            }
        }
    }

    /**
     * Registered through LocalBroadcastUitl and unregistered in onDestroy through
     * LocalBroadcastManager.
     */
    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_SUCCESS_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(getContext(), payReceiver, filter);
    }

    /**
     * Registered on the Context as not exported, unlike the local-broadcast receivers, so
     * releaseWebView unregisters it through the Context as well.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_REDIRECT);
        filter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        filter.addAction(LoginConstants.ACTION_LOGOUT);
        getContext().registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Returns null both when there is no bundle and when the URL is empty. It is protected, so
     * subclasses can supply the URL another way.
     */
    protected String getUrlFromArguments(Bundle args) {
        if (args != null) {
            String url = args.getString(URL_KEY);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Needs a non-null args bundle. The optional "title" is applied before the load, and the URL
     * is then recorded as a page property for tracking.
     */
    private void loadInitialUrl(Bundle args) {
        if (webViewDelegate.getWebView() == null) {
            return;
        }
        String title = args.getString("title");
        if (!TextUtils.isEmpty(title)) {
            loadListener.setTitle(title);
        }
        String url = args.getString(URL_KEY);
        webViewDelegate.loadUrl(url);
        if (!TextUtils.isEmpty(url)) {
        }

        HashMap<String, String> params = new HashMap<>(1);
        params.put("url", url);
        WDUT.appendPageProperty(this, params);
        WDUT.postSyncPageProperty(this);
    }

    LoginStatusReceiver loginReceiver = new LoginStatusReceiver();

    /**
     * 登录状态广播处理
     */
    private class LoginStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LoginConstants.ACTION_REDIRECT)) {
                String redirectUrl = intent.getStringExtra("redirect");
                redirectUrl = redirectUrl == null ? "" : URLDecoder.decode(redirectUrl);
                if (!TextUtils.isEmpty(redirectUrl)&& redirectUrl.contains(webViewDelegate.getLoadedUrl())) {
                    webViewDelegate.reload();
                } else {
                    loadUrl(redirectUrl);
                    webViewDelegate.reload();
                }
            } else if (intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER)
                    && intent.getIntExtra("code", 0) == 5) {
                goBackInWebView();
            }

            if (intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER) && intent.getIntExtra("code", 1) != 5) {
                webViewDelegate.clearCache();
                loadUrl(webViewDelegate.getLoadedUrl());
            }

            // Logout only forwards the status to the notification center; the page is not reloaded
            // here.
            if (intent.getAction().equals(LoginConstants.ACTION_LOGOUT)) {
                LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The "goback" flag is read by copying the arguments into an Intent, and it defaults to true.
     * The method returns true only when a web history step is actually taken; false means the flag
     * is off or there is no history.
     */
    public boolean goBackInWebView() {
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        if (!intent.getBooleanExtra("goback", true)) {
            return false;
        }
        if (webViewDelegate.canGoBack()) {
            webViewDelegate.goBack();
            return true;
        }
        return false;
    }

    public View getCloseView() {
        return closeView;
    }


    /**
     * Needs a web view and a load listener that allows sharing. A ShareDO opens the share panel;
     * otherwise a share bean opens the web share flow. The click event is recorded even when
     * neither object exists.
     */
    private void onShareClick() {
        if (webViewDelegate.getWebView() == null) {
            return;
        }

        if (!loadListener.enableShare()) {
            return;
        }

        if (webViewDelegate.getWebView() == null) {
            return;
        }

        ShareDO shareDO = loadListener.getShareDO();
        if (shareDO != null) {
            WDBShareManager.getInstance().jumpToSharePanel(getContext(), shareDO, shareResultListener);
        } else {
            WebShareSellerNoteBean bean = loadListener.getShareBean();
            if (bean != null) {
                WebViewUtil.shareWebView(getContext(), this, bean.scene, bean.momentsMode);
            }
        }

        WDUT.commitClickEvent("dzbj_fenxiang");
    }

    /**
     * Completion sends result "0" to H5 and an error sends "-1". A cancel sends nothing back.
     */
    private WDBShareManager.ShareResultListener shareResultListener = new WDBShareManager.ShareResultListener() {
        @Override
        public void onShareComplete(int sdkType, Map<String, Object> extra) {
            notifyShareResult("0", sdkType);
        }

        @Override
        public void onShareError(int sdkType, Map<String, Object> extra, String errorMsg) {
            notifyShareResult("-1", sdkType);
        }

        @Override
        public void onShareCancel(int sdkType, Map<String, Object> extra) {
        }
    };


    /**
     * The payload is sent to H5 as share/nativeShareResult, for example {"result":"0","type":1},
     * with h5ShareContext added only when the load listener has one. Nothing is sent when the
     * bridge is null.
     */
    private void notifyShareResult(String code, int sdkType) {
        if (jsBridge != null) {
            try {
                JSONObject resultData = new JSONObject();
                resultData.put("result", code);
                resultData.put("type", sdkType);
                if (loadListener.getH5ShareContext() != null) {
                    resultData.put("h5ShareContext", loadListener.getH5ShareContext());
                }
                jsBridge.callH5("share", "nativeShareResult", resultData, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shared bean from the load listener is edited in place, so a default title or a cleared
     * miniPath persists for later shares. Type 2 prefers content_ext when it is set. momentsMode 4
     * turns on video mode, and any mode other than 3 drops miniPath. Type 6 copies cmd, type 7
     * saves a picture of url, and every other type goes to ShareJump.
     */
    @Override
    public void onShare(int type) {
        if (webViewDelegate.getWebView() == null) {
            return;
        }
        WebShareSellerNoteBean shareBean = loadListener.getShareBean();
        if (shareBean != null) {
            if (TextUtils.isEmpty(shareBean.title)) {
                shareBean.title = getResources().getString(R.string.wdb_webview_share_default_title);
            }

            String shareContent;
            if (TextUtils.isEmpty(shareBean.content)) {
                shareContent = "无描述";
            } else {
                shareContent = shareBean.content;
            }

            if (type == 2 && !TextUtils.isEmpty(shareBean.content_ext)) {
                shareContent = shareBean.content_ext;
            }

            if (shareBean.momentsMode == 4) {
                ShareJump.setVideo(true);
            }

            if (shareBean.momentsMode != 3) {
                shareBean.miniPath = "";
            }

            if (type == 6) {
                WdShare.getInstance().shareToCopyUrl(getContext(), shareBean.cmd);
            } else if (type == 7) {
                WdShare.getInstance().savePicture(getContext(), shareBean.url, "qualator", null, shareBean.title);
            } else {
                ShareJump.share(getContext(), shareBean.title, shareContent, shareBean.url, shareBean.cmd,
                        type, "h5", "", shareBean.cmd, null, null,
                        shareBean.miniPath, shareBean.miniId, shareBean.miniWithShareTicket);
            }
        }
    }

    /**
     * A release-ad success broadcast clears the cache and reloads the loaded URL, the same refresh
     * path used after a login without code 5.
     */
    private class AdReleaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.release_ad.success", intent.getAction())) {
                webViewDelegate.clearCache();
                loadUrl(webViewDelegate.getLoadedUrl());
            }
        }
    }

    private class WebViewCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.webview.close", intent.getAction())) {
                Log.e("WebViewActivity", "do finish");
            }
        }
    }

    /**
     * Results go to the bridge first and then to the creator, and only once the creator exists;
     * super always runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webCreator != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
            webCreator.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinishRequest() {

    }

    /**
     * Five fixed channel titles, matched after trimming, swap the middle slot to a channel logo.
     * Any other title sets the text view and the bar title and shows the text.
     */
    @Override
    public void onModifyTitleReq(String title) {
        switch (title.trim()) {
            case "美妆护肤":
                logoView.setImageResource(R.drawable.wdb_webview_icon_meizhuanghufu);
                switchTitleView(logoView, titleView);
                break;
            case "妈咪宝贝":
                logoView.setImageResource(R.drawable.wdb_webview_icon_mamibaobei);
                switchTitleView(logoView, titleView);
                break;
            case "美食汇":
                logoView.setImageResource(R.drawable.wdb_webview_icon_meishihui);
                switchTitleView(logoView, titleView);
                break;
            case "生活百货":
                logoView.setImageResource(R.drawable.wdb_webview_icon_shenghuobaihuo);
                switchTitleView(logoView, titleView);
                break;
            case "时尚穿搭":
                logoView.setImageResource(R.drawable.wdb_webview_icon_shishangchuanda);
                switchTitleView(logoView, titleView);
                break;
            default:
                titleView.setText(title);
                titleBar.setTitle(title);
                switchTitleView(titleView, logoView);
                break;
        }
    }

    /**
     * The progress reset applies only while the bar is visible. Once onProgress hides it at 100,
     * nothing in this class shows it again, so later pages get no bar. Share settings are
     * re-applied for each newly started URL.
     */
    @Override
    public void onPageStarted() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(0);
        }
        WebViewUrlParams.applyShareToFragment(getCurrentUrl(), this);
    }

    /**
     * The refresh spinner completes at 100 whether or not the bar is still visible.
     */
    @Override
    public void onProgress(int newProgress) {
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

    @Override
    public void scroll(int x, int y) {
        if (webViewDelegate.getWebView() != null) {
            webViewDelegate.scrollTo(x, y);
        }
    }

    @Override
    public void shareInfoGotCallback() {
        if (webViewDelegate.getWebView() == null) {
            return;
        }
        shareIcon.setVisibility(loadListener.hasShareInfo() ? View.VISIBLE : View.GONE);
    }

    /**
     * "about:blank" only triggers a back step and skips all reconfiguration. A failure while
     * reading the refresh flag is logged, so the URL config and handler selection still run before
     * the delegate gets the URL.
     */
    @Override
    public void onLoadUrl(String url) {
        if ("about:blank".equals(url)) {
            goBackInWebView();
            return;
        }
        try {
            if (WebViewUrlParams.isHeaderRefreshEnabled(url)) {
                enablePullRefresh();
            } else {
                disablePullRefresh();
            }
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
        applyUrlConfig(url);
        selectActionHandler(url);
        webViewDelegate.onLoadUrl(url);
    }

    /**
     * Registered with LocalBroadcastManager and the default category; onDestroy unregisters it the
     * same way.
     */
    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.action.release_ad.success");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(adReceiver, filter);
    }

    AdReleaseReceiver adReceiver = new AdReleaseReceiver();

    /**
     * Handed to registerCloseReceiverIfNeeded in applyUrlConfig, which decides from the URL
     * whether to register it.
     */
    WebViewCloseReceiver closeReceiver = new WebViewCloseReceiver();

    /**
     * Each receiver is unregistered and nulled once. Exceptions from releaseWebView are reported
     * as a "destroyView" event rather than thrown, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        if (null != payReceiver) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(payReceiver);
            payReceiver = null;
        }

        if (adReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(adReceiver);
            adReceiver = null;
        }

        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        try {
            releaseWebView();
        } catch (Exception e) {
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("exception", e.getMessage());
            WDUT.commitClickEvent("destroyView", params);
        }
        super.onDestroy();
    }

    /**
     * The views are detached and the web life cycle is destroyed only when both the container and
     * the web view exist; the login receiver is unregistered in any case.
     */
    private void releaseWebView() {
        loadListener.onStop();
        jsBridge.removeAllPlugins();
        if (webViewContainer != null && webViewDelegate.getWebView() != null) {
            LinearLayout webViewRoot = rootView.findViewById(R.id.wdb_webview_root);
            webViewRoot.removeView(webViewContainer);
            webViewContainer.removeView(webViewDelegate.getWebView());
            webViewContainer.setOnRefreshListener(null);
            webViewContainer = null;

            webCreator.getWebLifeCycle().onDestroy();
            webViewDelegate = null;
        }

        if (loginReceiver != null) {
            getContext().unregisterReceiver(loginReceiver);
        }

    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webViewDelegate.postUrl(url, postData);
    }

    @Override
    public void loadUrl(String url) {
        webViewDelegate.loadUrl(url);
    }

    /**
     * The old listener is cleared before the new one is set. Only a pull from the start is
     * enabled, so the pull-up callback is never used and a pull down reloads the page.
     */
    public void enablePullRefresh() {
        webViewContainer.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        webViewContainer.setOnRefreshListener(null);
        webViewContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                webViewDelegate.reload();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
        webViewContainer.invalidate();
    }

    public void disablePullRefresh() {
        webViewContainer.setMode(WdPullToRefreshBase.Mode.DISABLED);
        webViewContainer.setOnRefreshListener(null);
    }

    /**
     * Does nothing before initViews. Otherwise it tags the close view "invisible" and sets it
     * INVISIBLE rather than GONE.
     */
    public void hideCloseView() {
        if (closeView == null) {
            return;
        }
        closeView.setTag("invisible");
        closeView.setVisibility(View.INVISIBLE);
    }

    /**
     * After setting visibility, the visible view is placed into the title bar's middle slot,
     * replacing the other one.
     */
    private void switchTitleView(View visibleView, View invisibleView) {
        visibleView.setVisibility(View.VISIBLE);
        invisibleView.setVisibility(View.GONE);
        titleBar.replaceMiddleView(visibleView);
    }

    /**
     * onStart and onResume both forward onResume to the web life cycle, so a normal start followed
     * by a resume forwards it twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (webCreator != null) {
            webCreator.getWebLifeCycle().onResume();
        }
    }

    /**
     * The page name is "wdbuyerh5_" followed by host and path: host h with path /p gives
     * "wdbuyerh5_h/p". A null URL fails inside the try and is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webCreator == null) {
            return;
        }
        if (firstResume) {
            loadInitialUrl(getArguments());
            firstResume = false;
        }
        String url = webViewDelegate.getLoadedUrl();
        try {
            Uri uri = Uri.parse(url);
            String page = String.format("wdbuyerh5_%s%s", uri.getHost(), uri.getPath());
            WDUT.updatePageName(this, page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webCreator.getWebLifeCycle().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwards pause before stop, and only once the creator exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (webCreator != null) {
            webCreator.getWebLifeCycle().onPause();
            webCreator.getWebLifeCycle().onStop();
        }
    }

    public String getCurrentUrl() {
        return webViewDelegate.getUrl();
    }

    /**
     * With a network connection, an ".apk" URL produces no error page. Otherwise the web view
     * loads about:blank and the blank config is applied. The error view shows network-error or
     * request-error text depending on connectivity.
     */
    @Override
    public void errorHappened(final String url) {

        if (NetworkUtils.isNetworkAvalid(getContext().getApplicationContext()) && !TextUtils.isEmpty(url) && url.contains(".apk")) {
            return;
        }
        webViewDelegate.loadUrl("about:blank");
        applyUrlConfig("about:blank");

        // Read before disablePullRefresh below, so retry can restore pull-to-refresh exactly when
        // it was on before the error.
        final boolean enableRefresh = webViewContainer.getCurrentMode() != WdPullToRefreshBase.Mode.DISABLED;
        final View errorView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_webview_error_view, null, false);
        EmptyView emptyView = errorView.findViewById(R.id.webview_empty_view);
        emptyView.setEmptyArea(true);
        if (!NetworkUtils.isNetworkAvalid(getContext().getApplicationContext())) {
            emptyView.setLabelText(EmptyViewConfig.getConfig().networkErrorText);
            emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
            emptyView.getButtonView().setText(EmptyViewConfig.getConfig().networkErrorButtonText);
        } else {
            emptyView.setLabelText(EmptyViewConfig.getConfig().requestErrorText);
            emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
            emptyView.getButtonView().setText(EmptyViewConfig.getConfig().requestErrorButtonText);
        }
        emptyView.getButtonView().setVisibility(View.VISIBLE);
        // Retry restores refresh if it was on, re-shows the title indicator, removes the error
        // view and steps back off the blank page.
        emptyView.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableRefresh) {
                    enablePullRefresh();
                }

                rootView.findViewById(R.id.webview_title_indicator).setVisibility(View.VISIBLE);

                ((ViewGroup) rootView.findViewById(R.id.root)).removeView(errorView);
                webViewDelegate.goBack();
            }
        });

        errorView.findViewById(R.id.webview_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        disablePullRefresh();
        ((ViewGroup) rootView.findViewById(R.id.root)).addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
