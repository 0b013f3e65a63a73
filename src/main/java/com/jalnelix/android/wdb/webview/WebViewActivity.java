/*
 * Hosts an H5 page in a WebView built by WdbWebViewCreateHelper, and surrounds it with a title
 * bar, a progress bar, a share icon and a pull-to-refresh container. onCreate reads the page URL
 * from the intent data, then builds the helper, the views and the JS plugins, in that order. URL
 * parameters then decide title visibility, status bar theme, the close button, the close receiver
 * and screenshot blocking, and onLoadUrl applies that configuration again for each navigation. The
 * page itself is loaded in onResume under the needLoadUrl flag, which onNewIntent sets again, and
 * back and close presses go through the current IActionHandler. Login, ad-release, payment and
 * close broadcasts reload or finish the page, and onDestroy unregisters the receivers and releases
 * the WebView.
 */
package com.jalnelix.android.wdb.webview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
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
import com.jalnelix.android.wdb.webview.create.SecurityClickCallBack;
import com.jalnelix.android.wdb.webview.create.WdbWebViewCreateHelper;
import com.jalnelix.android.wdb.webview.impl.H5ErrorListener;
import com.jalnelix.android.wdb.webview.impl.KefuActionHandler;
import com.jalnelix.android.wdb.webview.impl.WebViewActionHandler;
import com.jalnelix.android.wdb.webview.interfaces.H5Listener;
import com.jalnelix.android.wdb.webview.interfaces.IActionHandler;
import com.jalnelix.android.wdb.webview.plugin.buyer.AudioRecordPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.MediaAudioPlugin;
import com.jalnelix.android.wdb.webview.plugin.buyer.ScreenshotPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.NavigationPlugin;
import com.jalnelix.android.wdb.webview.util.PrePageTracker;
import com.jalnelix.android.wdb.webview.util.WebViewUrlParams;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.jalnelix.android.wdb.webview.view.WdbWebViewContainer;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.login.constants.LoginConstants;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.lib.webview.WDWebCreator;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  WebViewActivity 用于加载H5页面
 *
 *  收到 PAY_SUCCESS 广播且当前URL配置允许时，关闭当前页面.
 *
 */
@NavAuth(isH5 = true)
public class WebViewActivity extends DefaultActivity implements View.OnClickListener, ShareDialog.OnShareListener, H5ErrorListener.UiCallback, H5Listener {

    /**
     * Built from the layout in initViews; applyUrlConfig shows or hides it per URL, and it holds
     * the close button on the left and the share icon on the right.
     */
    protected WDBTitleBar titleBar;
    /**
     * Pull-to-refresh wrapper around the WebView; releaseWebView sets it to null after removing it
     * from the root layout.
     */
    protected WdbWebViewContainer webViewContainer;
    /**
     * Created in onCreate before any view setup, because nearly every method reaches the WebView,
     * JS bridge and load listener through it.
     */
    protected WdbWebViewCreateHelper createHelper;
    /**
     * Starts hidden; it is handed to KefuActionHandler, and disableCloseButton tags it
     * "invisible".
     */
    private TextView closeButton;

    private VIcon shareIcon;
    private ProgressBar progressBar;
    /**
     * Built once in initActionHandler; a KefuActionHandler wraps it rather than replacing it, so
     * it stays live for the whole activity.
     */
    private IActionHandler defaultHandler;
    /**
     * Receives every back-key, back-view and close action; it is either defaultHandler or a Kefu
     * wrapper around it.
     */
    private IActionHandler currentHandler;
    /**
     * Created in initWebView and given to configWebView; initActionHandler runs later, so
     * WebViewActionHandler receives this same instance.
     */
    private InterceptCallbackManager interceptManager;
    /**
     * Set from the CLEAR_BACK_HISTORY_FLAG extra in onNewIntent and used up in onProgress at 100
     * percent, so history is cleared only after the new page has finished loading.
     */
    private boolean clearHistory;

    /**
     * Login broadcasts are registered on the context, ad broadcasts through LocalBroadcastManager,
     * and the close receiver only when WebViewUrlParams asks for it.
     */
    LoginReceiver2 loginReceiver = new LoginReceiver2();
    AdReleaseReceiver adReleaseReceiver = new AdReleaseReceiver();
    CloseReceiver closeReceiver = new CloseReceiver();

    private  TextView titleText = null;
    private  ImageView titleIcon;

    /**
     * Local broadcast action; PayReceiver finishes the page on it when the current URL's
     * parameters request that.
     */
    public static final String PAY_SUCCESS = "pay_success";
    private PayReceiver payReceiver = new PayReceiver();

    /**
     * True at creation and after each onNewIntent; onResume loads the intent URL once and clears
     * it, so coming back from another screen does not reload the page.
     */
    private boolean needLoadUrl = true;
    private boolean showRationale;
    /**
     * Intent extra key read in onNewIntent; package-private, so classes in this package can set it
     * when they relaunch the activity.
     */
    static final String CLEAR_BACK_HISTORY_FLAG = "flag_clear_back_history";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with PrePageTracker.onDestroy in onDestroy; getUrl may later ask PrePageTracker
        // to rewrite the URL.
        PrePageTracker.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_webview_main_activity);

        // Taken from the intent data and possibly rewritten by PrePageTracker; null when the
        // intent carries no data.
        final String url = getUrl(getIntent());

        // The helper must exist before setupSecurityDialog and initViews, since both call into it.
        createHelper = new WdbWebViewCreateHelper(this, url);

        Log.e("WebViewActivity", "from url:" + url);
        setupSecurityDialog();

        // Runs before initViews, which creates the WebView through the helper.
        WebViewUtil.configWebViewCoreType(url);

        initViews();
        registerLoginReceiver();
        registerAdReceiver();

        // Must follow initViews, because the handlers receive interceptManager and closeButton,
        // which are both assigned there.
        initActionHandler(url);
        // Runs last because it needs titleBar and registers the close receiver.
        applyUrlConfig(url);
    }

    /**
     * Reads the current intent on each call, so the result follows the URL that onLoadUrl writes
     * into the intent data; the slide-back gesture is allowed only when that URL enables it.
     */
    public boolean supportSlideBack() {
        String url = getUrl(getIntent());
        return WebViewUrlParams.isPopGestureEnabled(url);
    }

    public View getWebViewCloseBtn() {
        return closeButton;
    }

    /**
     * Called from onCreate, from onLoadUrl for each navigation and from errorHappened with
     * "about:blank", so the chrome always matches the URL being shown.
     */
    protected void applyUrlConfig(String url) {
        titleBar.setVisibility(WebViewUrlParams.isTitleShown(url) ? View.VISIBLE : View.GONE);
        if(WebViewUrlParams.isTitleShown(url)){
            // With the title shown, the indicator sits 44dp down, below the bar; otherwise it sits
            // at status bar height. The layout params are edited in place, and the cast assumes
            // the indicator's parent is a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams();
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(this, 44);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.webview_title_indicator).getLayoutParams();
            layoutParams.topMargin = WDBStatusBarUtils.getStatusBarHeight(this);
        }
        WebViewUrlParams.applyStatusBarTheme(url, this, titleBar);
        WebViewUrlParams.applyDisableCloseButton(url, this);
        WebViewUrlParams.registerCloseReceiverIfNeeded(url, closeReceiver, this);
        applyWindowFlags(url);
    }


    /**
     * FLAG_SECURE blocks screenshots and display on non-secure screens; it is only ever added
     * here, so once set it stays for later URLs in this activity.
     */
    private void applyWindowFlags(String url) {
        try {
            if (WebViewUrlParams.isSnapshotDisabled(url)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the helper's security dialog reports back and no page URL is loaded yet, the activity
     * finishes instead of leaving an empty WebView; the safe argument is not examined.
     */
    private void setupSecurityDialog() {
        createHelper.initSecurityDialog(new SecurityClickCallBack() {
            @Override
            public void onSecurityCallBack(String url, boolean safe) {
                // 判断当前是否存在webview
                if(TextUtils.isEmpty(createHelper.getWebViewDelegate().getUrl())) {
                    // 说明没有webview
                    finish();
                }
            }
        });
    }

    /**
     * defaultHandler takes interceptManager, so initWebView must already have run.
     */
    private void initActionHandler(String url) {
        defaultHandler = new WebViewActionHandler(interceptManager, this);
        updateActionHandler(url);
    }

    /**
     * A Kefu URL gets a KefuActionHandler wrapping defaultHandler. Moving from one Kefu URL to
     * another keeps the existing wrapper and skips onActive. Any other URL reverts to
     * defaultHandler and calls onActive on each navigation: Kefu then Kefu gives no change, while
     * Kefu then a plain URL activates defaultHandler.
     */
    private void updateActionHandler(String url) {
        if (KefuActionHandler.isKefuUrl(url)) {
            if(currentHandler instanceof KefuActionHandler) {
                return;
            }
            currentHandler = new KefuActionHandler(defaultHandler, closeButton);
        } else {
            currentHandler = defaultHandler;
        }
        currentHandler.onActive();
    }

    /**
     * Registers the pay receiver, then builds the title bar children in code; initWebView runs in
     * the middle, and the share icon is added on the right afterwards.
     */
    private void initViews() {
        registerPayReceiver();

        titleBar = findViewById(R.id.webview_titlebar_layout);
        progressBar = findViewById(R.id.wdb_webview_progressbar);
        // The maximum of 100 matches the percent values onProgress receives; the bar starts
        // visible and is hidden at 100.
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);

        // onModifyTitleReq swaps this text and titleIcon into the middle of the title bar.
        titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(Color.BLACK);
        titleText.setMaxLines(1);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);

        closeButton = new TextView(this);
        closeButton.setText("关闭");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setTextColor(Color.parseColor("#ff636363"));
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Inserted at index 1 among the left views; both the close view and the back view route to
        // currentHandler, so a Kefu handler can change what they do.
        titleBar.addLeftView(1, closeButton);
        titleBar.getLeftBackView().setOnClickListener(this::onBackClicked);

        titleIcon = new ImageView(this);
        // A 72x18 dp image slot, used by onModifyTitleReq for the five fixed channel titles.
        titleIcon.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtils.dp2px(this, 72), ScreenUtils.dp2px(this, 18)));

        initWebView();

        shareIcon = new VIcon(this, null, 0);
        shareIcon.setIconData("&#xe77f;");
        shareIcon.setSize(24);
        shareIcon.setColor(Color.BLACK);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePanel();
            }
        });
        // Stays hidden until shareInfoGotCallback finds share info.
        if (shareIcon != null) {
            shareIcon.setVisibility(View.GONE);
        }
        titleBar.addRightView(shareIcon);
    }

    private void onCloseClicked(View v) {
        currentHandler.onCloseAction();
    }

    private void onBackClicked(View v) {
        currentHandler.onBackAction();
    }


    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Created before configWebView so the same manager serves both the WebView setup and
        // WebViewActionHandler.
        interceptManager = new InterceptCallbackManager();
        // The compat object moves fullscreen video between wdb_webview_root and the webview_video
        // container, using this window.
        WDWebCreator.VideoFullscreenCompat videoFullscreenCompat = new WDWebCreator.VideoFullscreenCompat(getWindow(), findViewById(R.id.wdb_webview_root), (ViewGroup)findViewById(R.id.webview_video));
        createHelper.configWebView(null, null,this, interceptManager, videoFullscreenCompat, this);

        webViewContainer = new WdbWebViewContainer(getApplicationContext());
        // The WebView can be null; the container then stays empty, and the methods that check
        // getWebView return early.
        if (createHelper.getWebViewDelegate().getWebView() != null) {
            webViewContainer.addContentView(createHelper.getWebViewDelegate().getWebView());
        }
        webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout wdb_webview_root = findViewById(R.id.wdb_webview_root);
        wdb_webview_root.addView(webViewContainer);
        // Plugins are added after the WebView is configured; when the JS bridge is null,
        // NavigationPlugin is given a null loader rather than failing here.
        createHelper.addPlugin(new NavigationPlugin(this, createHelper.getJSBridge() == null ? null : createHelper.getJSBridge().getLoader(), createHelper.getJSBridge()));
        createHelper.addPlugin(new AudioRecordPlugin(this, createHelper.getJSBridge()));
        createHelper.addPlugin(new MediaAudioPlugin(this, createHelper.getJSBridge()));
        createHelper.addPlugin(new ScreenshotPlugin(this, createHelper.getJSBridge()));
    }
    /**
     * Registered on the context rather than LocalBroadcastManager; from Android 13 (TIRAMISU) it
     * is marked RECEIVER_NOT_EXPORTED, so other apps cannot deliver to it.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_REDIRECT);
        filter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        filter.addAction(LoginConstants.ACTION_LOGOUT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.loginReceiver, filter);
        }
    }

    @Override
    protected String getUrl(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String originUrl = data.toString();
                return PrePageTracker.shouldRewriteUrl() ? PrePageTracker.rewriteUrl(originUrl) : originUrl;
            }
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        //每次收到新的 Intent，设置需要加载URL的标志
        if (intent != null && intent.hasExtra(CLEAR_BACK_HISTORY_FLAG)) {
            this.clearHistory = intent.getBooleanExtra(CLEAR_BACK_HISTORY_FLAG, false);
        } else {
            this.clearHistory = false;
        }
        this.needLoadUrl = true;
    }

    /**
     * Skips everything without a WebView. A non-empty "title" extra goes to the load listener
     * before loading. The URL the delegate actually loaded is recorded as a page property; when it
     * comes back empty, finish is called.
     */
    private void loadIntentUrl(Intent intent) {
        if (this.createHelper.getWebViewDelegate().getWebView() == null) {
            return;
        }

        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            this.createHelper.getLoadListener().setTitle(title);
        }

        String url = this.createHelper.getWebViewDelegate().loadUrlFromIntent(intent);
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("url", url);
        WDUT.appendPageProperty(this, properties);
        WDUT.postSyncPageProperty(this);

    }


    /**
     * Steps back in WebView history unless the intent's "goback" extra is false, and returns true
     * only when it went back. A missing intent or extra allows going back. onLoadUrl and
     * LoginReceiver2 use it.
     */
    public boolean goBack() {
        Intent intent = getIntent();
        boolean isSupportBack = (null != intent) ? intent.getBooleanExtra("goback", true) : true;

        if (isSupportBack && this.createHelper.getWebViewDelegate().canGoBack()) {
            this.createHelper.getWebViewDelegate().goBack();
            return true;
        }

        return false;
    }

    /**
     * Runs only when the load listener allows sharing. A native ShareDO goes straight to the share
     * panel; otherwise the seller-note bean goes to WebViewUtil.shareWebView with this activity as
     * its ShareDialog.OnShareListener. The click event is sent even when neither object exists.
     */
    private void showSharePanel() {
        if (this.createHelper.getWebViewDelegate().getWebView() == null) {
            return;
        }
        if (this.createHelper.getLoadListener().enableShare()) {
            if (this.createHelper.getWebViewDelegate().getWebView() == null) {
                return;
            }

            ShareDO shareDO = this.createHelper.getLoadListener().getShareDO();
            if (shareDO != null) {
                WDBShareManager.getInstance().jumpToSharePanel(this, shareDO, shareResultListener);
            } else {
                WebShareSellerNoteBean shareSellerNote = this.createHelper.getLoadListener().getShareBean();
                if (shareSellerNote != null) {
                    //H5分享页面

                    WebViewUtil.shareWebView(this, this, shareSellerNote.scene, shareSellerNote.momentsMode);
                }
            }
            WDUT.commitClickEvent("dzbj_fenxiang");
        }

    }

    /**
     * Reports "0" on completion and "-1" on error to the page; a cancelled share sends nothing.
     */
    private WDBShareManager.ShareResultListener shareResultListener = new WDBShareManager.ShareResultListener() {
        @Override
        public void onShareComplete(int shareType, Map<String, Object> shareData) {
            notifyShareResult("0", shareType);
        }

        @Override
        public void onShareError(int shareType, Map<String, Object> shareData, String errorMessage) {
            notifyShareResult("-1", shareType);
        }

        @Override
        public void onShareCancel(int shareType, Map<String, Object> categoryData) {

        }
    };

    /**
     * Sends {result, type} to H5 through callH5("share", "nativeShareResult"), adding
     * h5ShareContext when the listener has one. A finished type-2 share sends
     * {"result":"0","type":2}. Without a bridge nothing is sent, and a JSONException is only
     * printed.
     */
    private void notifyShareResult(String result, int shareType) {
        if (this.createHelper.getJSBridge() != null) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result", result);
                jsonObj.put("type", shareType);
                if (this.createHelper.getLoadListener().getH5ShareContext() != null) {
                    jsonObj.put("h5ShareContext", this.createHelper.getLoadListener().getH5ShareContext());
                }
                this.createHelper.getJSBridge().callH5("share", "nativeShareResult", jsonObj, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a default title and the content fallback "无描述" first. Type 2 uses content_ext when
     * it is non-empty, so a type-2 share with content_ext "x" gets desc "x", while type 1 with
     * empty content gets "无描述". Type 6 copies cmd, type 7 saves the picture at url, and every
     * other type goes to ShareJump.share.
     */
    @Override
    public void onShare(int type) {
        if (this.createHelper.getWebViewDelegate().getWebView() == null) {
            return;
        }
        WebShareSellerNoteBean shareSellerNote = this.createHelper.getLoadListener().getShareBean();
        if (shareSellerNote != null) {
            String title;
            if (TextUtils.isEmpty(shareSellerNote.title)) {
                title = getResources().getString(R.string.wdb_webview_share_default_title);
                // The default is written back into the bean, so later shares and savePicture,
                // which reads shareSellerNote.title, use it too.
                shareSellerNote.title = title;
            } else {
                title = shareSellerNote.title;
            }
            String content = shareSellerNote.content;
            if (TextUtils.isEmpty(content)) {
                content = "无描述";
            }
            String desc = type == 2 && !TextUtils.isEmpty(shareSellerNote.content_ext) ? shareSellerNote.content_ext : content;
            // momentsMode 4 marks the share as video, and any mode other than 3 clears miniPath on
            // the bean itself, so the change outlasts this call.
            if (shareSellerNote.momentsMode == 4) {
                ShareJump.setVideo(true);
            }
            if (shareSellerNote.momentsMode != 3) {
                shareSellerNote.miniPath = "";
            }
            if (type == 6) {
                WdShare.getInstance().shareToCopyUrl(this, shareSellerNote.cmd);
            }else if(type == 7){
                WdShare.getInstance().savePicture(this, shareSellerNote.url, "shop",null,shareSellerNote.title);
            } else {
                ShareJump.share(this, title, desc, shareSellerNote.url, shareSellerNote.cmd, type,
                        "h5", "", shareSellerNote.cmd, null, null, shareSellerNote.miniPath,
                        shareSellerNote.miniId, shareSellerNote.miniWithShareTicket);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.createHelper.getJSBridge() != null) {
            this.createHelper.getJSBridge().onActivityResult(requestCode, resultCode, data);
        }
        this.createHelper.getWDWeb().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinishRequest() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onModifyTitleReq(String title) {

        switch (title.trim()) {
            case "美食汇": {
                titleIcon.setImageResource(R.drawable.wdb_webview_icon_meishihui);
                switchTitleView(titleIcon, titleText);
                break;
            }
            case "妈咪宝贝": {
                titleIcon.setImageResource(R.drawable.wdb_webview_icon_mamibaobei);
                switchTitleView(titleIcon, titleText);
                break;
            }
            case "时尚穿搭": {
                titleIcon.setImageResource(R.drawable.wdb_webview_icon_shishangchuanda);
                switchTitleView(titleIcon, titleText);
                break;
            }
            case "生活百货": {
                titleIcon.setImageResource(R.drawable.wdb_webview_icon_shenghuobaihuo);
                switchTitleView(titleIcon, titleText);
                break;
            }
            case "美妆护肤": {
                titleIcon.setImageResource(R.drawable.wdb_webview_icon_meizhuanghufu);
                switchTitleView(titleIcon, titleText);
                break;
            }
            default: {
                titleBar.setTitle(title);
                titleText.setText(title);
                switchTitleView(titleText,titleIcon);
                break;
            }
        }
    }

    @Override
    public void onPageStarted() {
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.progressBar.setProgress(0);
        }
        WebViewUrlParams.applyShareToActivity(getWebViewUrl(), this);
    }

    @Override
    public void onProgress(int percent) {
        if (percent == 100) {
            webViewContainer.onRefreshComplete();
            if (clearHistory) {
                this.createHelper.getWebViewDelegate().clearHistory();
                clearHistory = false;
            }
        }
        if (this.progressBar.getVisibility() == View.GONE) {
            return;
        }
        this.progressBar.setProgress(percent);

        if (percent == 100) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Listens for PAY_SUCCESS local broadcasts in the default category; onDestroy unregisters it
     * through LocalBroadcastManager.
     */
    private void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAY_SUCCESS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastUitl.registerReceiver(this, this.payReceiver, intentFilter);
    }

    @Override
    public void scroll(int x, int y) {
        // Ignored when there is no WebView.
        if (this.createHelper.getWebViewDelegate().getWebView() != null) {
            this.createHelper.getWebViewDelegate().scrollTo(x, y);
        }
    }


    @Override
    public void shareInfoGotCallback() {
        // The icon is shown only while the load listener reports share info, and hidden otherwise.
        if (this.createHelper.getWebViewDelegate().getWebView() == null) {
            return;
        }
        shareIcon.setVisibility(this.createHelper.getLoadListener().hasShareInfo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadUrl(String url) {
        if ("about:blank".equals(url)) {
            goBack();
            return;
        }
        try {
            getIntent().setData(Uri.parse(url));
            if(WebViewUrlParams.isHeaderRefreshEnabled(url)) {
                refreshEnable();
            } else {
                refreshDisable();
            }
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
        applyUrlConfig(url);
        updateActionHandler(url);
        this.createHelper.getWebViewDelegate().onLoadUrl(url);
    }

    /**
     * On the ad-release action it clears the WebView cache and reloads the last loaded URL, so the
     * page is fetched fresh.
     */
    private class AdReleaseReceiver extends BroadcastReceiver {
        public AdReleaseReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.release_ad.success", intent.getAction())) {
                createHelper.getWebViewDelegate().clearCache();
                WebViewActivity.this.loadUrl(WebViewActivity.this.createHelper.getWebViewDelegate().getLoadedUrl());
            }

        }
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private void registerAdReceiver() {
        IntentFilter adFilter = new IntentFilter();
        adFilter.addAction("com.android.action.release_ad.success");
        adFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(this.adReleaseReceiver, adFilter);
    }

    @Override
    protected void onDestroy() {
        PrePageTracker.onDestroy(this);
        if (null != this.payReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.payReceiver);
            this.payReceiver = null;
        }

        if (null != this.adReleaseReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.adReleaseReceiver);
            this.adReleaseReceiver = null;
        }

        if (null != this.closeReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.closeReceiver);
            this.closeReceiver = null;
        }

        try {
            releaseWebView();
        } catch (Exception e) {
            HashMap<String, String> props = new HashMap<>(1);
            props.put("exception", e.getMessage());
            WDUT.commitClickEvent("destroyView", props);
        }

        super.onDestroy();
    }

    /**
     * The WebView is released only when both the container and the WebView exist: it is detached
     * from the root and the container, the refresh listener is cleared, the container reference is
     * dropped and the helper released. The login receiver is unregistered in either case.
     */
    private void releaseWebView() {
        if (this.webViewContainer != null && this.createHelper.getWebViewDelegate().getWebView() != null) {
            LinearLayout wdb_webview_root = findViewById(R.id.wdb_webview_root);
            wdb_webview_root.removeView(webViewContainer);
            webViewContainer.removeView(createHelper.getWebViewDelegate().getWebView());
            webViewContainer.setOnRefreshListener(null);
            webViewContainer = null;
            createHelper.release();
        }

        if (null != this.loginReceiver) {
            unregisterReceiver(this.loginReceiver);
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        this.createHelper.getWebViewDelegate().postUrl(url, postData);
    }

    @Override
    public void loadUrl(final String url) {
        this.createHelper.getWebViewDelegate().loadUrl(url);
    }

    /**
     * For a redirect, the decoded URL is only reloaded when it contains the loaded URL; otherwise
     * it is loaded and then reloaded. Code 5 on login-or-register means a cancelled login: the
     * page goes back, or finishes when it cannot go back, is top 1 and its URL allows the exit.
     * Any other code clears the cache and reloads. Logout is forwarded to
     * LoginStatusNotificationCenter.
     */
    private class LoginReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LoginConstants.ACTION_REDIRECT)){
                String url = intent.getStringExtra("redirect");
                // A null extra becomes "", which fails the isEmpty test and takes the
                // load-then-reload branch with an empty URL.
                url = url == null ? "" : URLDecoder.decode(url);
                if (!TextUtils.isEmpty(url) && url.contains(createHelper.getWebViewDelegate().getLoadedUrl())) {
                    createHelper.getWebViewDelegate().reload();
                } else {
                    WebViewActivity.this.loadUrl(url);
                    createHelper.getWebViewDelegate().reload();
                }
            }else if(intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER) && intent.getIntExtra("code",0) == 5){
                if (!WebViewActivity.this.goBack() && WebViewUtil.isWebPageTopK(WebViewActivity.this, 1) && WebViewUrlParams.isCancelLoginExit(getWebViewUrl())) {
                    WebViewActivity.this.finish();
                }

            }

            // The default is 1 here and 0 in the check above, so an intent without "code" counts
            // as not 5 in both and takes this cache-clearing reload.
            if(intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER) && 5 != intent.getIntExtra("code",1)){
                createHelper.getWebViewDelegate().clearCache();
                WebViewActivity.this.loadUrl(WebViewActivity.this.createHelper.getWebViewDelegate().getLoadedUrl());
            }

            if (intent.getAction().equals(LoginConstants.ACTION_LOGOUT)) {
                LoginStatusNotificationCenter.getInstance().notify(LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS);
            }
        }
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

    /**
     * The listener is cleared before the new one is set, and a pull from the top reloads the
     * WebView; pull-up does nothing.
     */
    public void refreshEnable() {
        webViewContainer.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        webViewContainer.setOnRefreshListener((OnRefreshListener) null);
        webViewContainer.setOnRefreshListener(new OnRefreshListener() {
            public void onPullDownToRefresh() {
                WebViewActivity.this.createHelper.getWebViewDelegate().reload();
            }

            public void onPullUpToRefresh() {
            }
        });
        webViewContainer.invalidate();
    }

    /**
     * Removes both the mode and the listener, so a pull no longer reloads.
     */
    public void refreshDisable(){
        webViewContainer.setMode(WdPullToRefreshBase.Mode.DISABLED);
        webViewContainer.setOnRefreshListener((OnRefreshListener)null);
    }

    private class PayReceiver extends BroadcastReceiver {
        private PayReceiver() {
        }

        /**
         * Finishes only for PAY_SUCCESS when the current WebView URL says the page should not stay
         * open after payment.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PAY_SUCCESS) && WebViewUrlParams.isNotOpenAfterPaySuccess(WebViewActivity.this.getWebViewUrl())) {
                WebViewActivity.this.finish();
            }

        }
    }

    public static class Substitute extends WebViewActivity {

    }

    /**
     * Returns quietly when the button is not built yet; INVISIBLE keeps its space in the title
     * bar, and the tag marks it as hidden on purpose.
     */
    public void disableCloseButton() {
        if (closeButton == null) {
            return;
        }

        closeButton.setTag("invisible");
        closeButton.setVisibility(View.INVISIBLE);
    }
    private class CloseReceiver extends BroadcastReceiver {
        private CloseReceiver() {
        }

        /**
         * Registered only when applyUrlConfig finds the URL asks for it; it finishes the activity
         * on the close action.
         */
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.action.webview.close", intent.getAction())) {
                Log.e("WebViewActivity", "do finish");
                WebViewActivity.this.finish();
            }

        }
    }

    /**
     * Shows the first view, hides the second and puts the first into the middle slot of the title
     * bar.
     */
    private void switchTitleView(View addView,View removeView ){
        addView.setVisibility(View.VISIBLE);
        removeView.setVisibility(View.GONE);
        titleBar.replaceMiddleView(addView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.createHelper.getWDWeb().getWebLifeCycle().onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.needLoadUrl) {
            loadIntentUrl(getIntent());
            needLoadUrl = false;
        }

        String url = createHelper.getWebViewDelegate().getLoadedUrl();

        try {
            Uri uri = Uri.parse(url);
            WDUT.updatePageName(this, String.format("wdbuyerh5_%s%s", uri.getHost(), uri.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.createHelper.getWDWeb().getWebLifeCycle().onResume();

        sendMiniAppToBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The web lifecycle is paused and then stopped only here, not in onPause.
        this.createHelper.getWDWeb().getWebLifeCycle().onPause();
        this.createHelper.getWDWeb().getWebLifeCycle().onStop();
    }

    @Override
    public void onBackPressed() {
        if (!this.createHelper.getWDWeb().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只处理返回按钮的逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentHandler.onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The delegate's current URL, which can differ from the intent data after in-page navigation.
     */
    public String getWebViewUrl() {
        return createHelper.getWebViewDelegate().getUrl();
    }

    public void setRequestPermissionShowRationale(boolean mShowRequestPermissionRationale) {
        this.showRationale = mShowRequestPermissionRationale;
    }

    @Override
    public void errorHappened(String url) {

        if( NetworkUtils.isNetworkAvalid(this.getApplicationContext()) ) {
            if(!TextUtils.isEmpty(url) && url.contains(".apk")){
                return;
            }
        }

        createHelper.getWebViewDelegate().loadUrl("about:blank");
        applyUrlConfig("about:blank");
        // Read before refreshDisable runs at the end, so retry knows whether to turn
        // pull-to-refresh back on.
        boolean refreshEnable = webViewContainer.getCurrentMode() != WdPullToRefreshBase.Mode.DISABLED;
        View errorView = LayoutInflater.from(this).inflate(R.layout.wdb_webview_error_view, null, false);

        EmptyView emptyView = errorView.findViewById(R.id.webview_empty_view);
        emptyView.setEmptyArea(true);
        // The network state picks the text, image and button label: network-error strings when
        // offline, request-error strings otherwise.
        if (!NetworkUtils.isNetworkAvalid(this.getApplicationContext())) {
            emptyView.setLabelText(EmptyViewConfig.getConfig().networkErrorText);
            emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error);
            emptyView.getButtonView().setText(EmptyViewConfig.getConfig().networkErrorButtonText);
        } else {
            emptyView.setLabelText(EmptyViewConfig.getConfig().requestErrorText);
            emptyView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
            emptyView.getButtonView().setText(EmptyViewConfig.getConfig().requestErrorButtonText);
        }

        emptyView.getButtonView().setVisibility(View.VISIBLE);
        final boolean retryRefresh = refreshEnable;
        emptyView.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryRefresh) {
                    refreshEnable();
                }
                findViewById(R.id.webview_title_indicator).setVisibility(View.VISIBLE);
                ((ViewGroup) findViewById(R.id.root)).removeView(errorView);
                createHelper.getWebViewDelegate().goBack();

                WebViewActivity.this.emptyRefreshAction(url);
            }
        });

        errorView.findViewById(R.id.webview_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshDisable();
        ((ViewGroup) findViewById(R.id.root)).addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void finish() {
        super.finish();

        ActivityStore.detectAppTask(this);
    }

    public WdbWebViewCreateHelper getCreateHelper() {
        return createHelper;
    }

    /**
     * Does nothing here; a subclass can override it to act after the error view's retry.
     */
    public void emptyRefreshAction(String url){

    }

    /**
     * 当前页面是支付页面时，发送小程序返回广播
     */
    private void sendMiniAppToBack() {
        // Runs on every onResume, using the intent URL; when it matches a payment page a local
        // back-from-mini broadcast is sent, and an empty or non-matching URL is only logged.
        try {
            String url = getUrl(getIntent());

            // 检查URL是否有效
            if (TextUtils.isEmpty(url)) {
                LogUtil.getLogger().w("sendMiniAppToBack: URL为空，无法处理小程序返回");
                return;
            }

            // 判断是否是拉起支付收银台页面
            boolean isMiniAppBackUrl = isMiniAppBackUrl(url);
            if (!isMiniAppBackUrl) {
                LogUtil.getLogger().d("sendMiniAppToBack: URL不匹配小程序返回处理规则: " + url);
                return;
            }

            // 发送小程序返回广播
            Intent intent = new Intent();
            intent.setAction("com.fenvolin.payment.ACTION_BACK_FROM_MINI");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            LogUtil.getLogger().d("sendMiniAppToBack: 成功发送小程序返回广播，URL: " + url);
        } catch (Exception e) {
            LogUtil.getLogger().e("sendMiniAppToBack: 处理小程序返回时发生异常", e);
            e.printStackTrace();
        }
    }

    /**
     * 验证URL是否匹配小程序支付页面模式
     * 匹配规则：指定域名下，路径包含 /pay-h5/cashier/、/payment/ 或 /pay/
     *
     * @param url 待验证的URL
     * @return 如果匹配返回true，否则返回false
     */
    private boolean isMiniAppBackUrl(String url) {
        // True only when the host equals one of the two fixed hosts and the path contains one of
        // the three segments. With a matching host, "/x/pay/y" is true, but "/payments/" is false,
        // because it contains neither "/payment/" nor "/pay/". Parse errors are logged and give
        // false.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();

            // 验证域名和路径
            return ("shop.example".equals(host) || "pay-h5.pre.shop.example".equals(host)) &&
                    (path != null && (path.contains("/pay-h5/cashier/") || path.contains("/payment/") || path.contains("/pay/")));
        } catch (Exception e) {
            LogUtil.getLogger().w("isValidMiniAppBackUrl: URL解析失败: " + url, e);
            return false;
        }
    }
}
