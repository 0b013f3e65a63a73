/*
 * Hosts a configurable in-app web page: an abstract activity that reads a URL and toolbar options
 * from its launch extras, styles a custom toolbar, and loads the page with GET or POST in a
 * WDWebView. Subclasses supply the share, payment, download and external-jump callbacks through
 * factory methods, and the activity calls them as page links, toolbar taps and download events
 * arrive. Link handling in UrlInterceptClient branches on the host package passed to the static
 * init method, so init must run before the first launch. A private ActivityStack tracks live
 * instances and can end the process when the last one closes. WebUtils holds stateless helpers for
 * colours, tinting, intent checks and URL query strings.
 */
package com.fenvolin.jsbridge.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.jsbridge.AppConfig;
import com.fenvolin.jsbridge.InjectedChromeClient;
import com.fenvolin.jsbridge.JsCallback;
import com.fenvolin.jsbridge.R;
import com.fenvolin.jsbridge.handler.JsCallbackHandler;
import com.fenvolin.jsbridge.handler.JsHandler;
import com.fenvolin.jsbridge.longclick.LongClickCallback;
import com.fenvolin.jsbridge.longclick.LongClickDialog;
import com.fenvolin.jsbridge.provider.ParamProvider;
import com.fenvolin.jsbridge.util.UrlSafetyChecker;
import com.fenvolin.jsbridge.util.WarmUpTask;
import com.fenvolin.jsbridge.view.BaseWebViewClient;
import com.fenvolin.jsbridge.view.WDWebView;
import com.fenvolin.lib.utils.ProcessUtils;
import com.fenvolin.nav.Nav;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the abstract factories, which onCreate calls once and in a fixed order. The
 * activity is its own touch listener so the refresh and more icons can be tinted while pressed.
 */
public abstract class WDWebViewActivity extends AppCompatActivity implements View.OnTouchListener {
    /**
     * 支持的scheme类型
     * -- 导购baseApp
     */
    public static final String KOU_DAI_GOU_WU = "com.geili.fenvolin";
    /**
     * 支持的scheme类型
     * -- 微店买家app
     */
    public static final String WEI_DIAN_MAI_JIA = "com.fenvolin.qualator.buyer";
    /**
     * 支持的scheme类型
     * -- 世界各地baseApp
     */
    public static final String QUAN_QIU_GOU = "com.fenvolin.haidai";
    /**
     * 支持的scheme类型
     * -- 今日半价
     */
    public static final String JIN_RI_BAN_JIA = "com.chunfen.brand5";

    public static final String METHOD_POST = "post";
    public static final String METHOD_GET = "get";
    /**
     * Shared by every instance and set only by init; if init never ran it stays null and
     * applyStyle keeps the layout's default colours.
     */
    private static Style.Colors styleConfig;
    /**
     * Chooses the link-handling branch in shouldOverrideUrlLoading; the empty default matches none
     * of the four package constants, so links go to the base client.
     */
    private static String hostPackage = "";
    /**
     * Matched by substring against the previous history entry in onBackPressed: if that entry
     * contains any keyword, the page is closed instead of going back to it.
     */
    private final static List<String> skipUrlKeywords = Arrays.asList("union.click.jd.com", "s.click.taobao.com",
            "jumpBuyer.html", "m.taobao.com");
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WDWebView webView;
    /**
     * A value of 0 means no icon colour was configured, so every tint call falls back to
     * ICON_DEFAULT_COLOR; a fully transparent black therefore can't be chosen.
     */
    private int iconColor = 0;
    /**
     * Toolbar layout from the "style" extra: 0 shows refresh, 1 shows the more icon, 2 shows the
     * text menu button, and any other value acts like 0.
     */
    private int style = 0;
    /**
     * Applied to the back, refresh and more icons when no icon colour is configured.
     */
    public static final int ICON_DEFAULT_COLOR = Color.parseColor("#643805");
    /**
     * Colour used while the user is pressing a toolbar icon, the text buttons, or the popup menu
     * items.
     */
    public static final int DEFAULT_PRESSED_COLOR = Color.parseColor("#E5719B8B");
    private Drawable backIcon;
    private Drawable moreIcon;
    private Drawable refreshIcon;
    private String title;
    private String url;
    private String userInfo;
    private String menuText = null;
    private String menuUrl = null;
    private byte[] postData;
    /**
     * Compared by exact, case-sensitive equals in loadUrl, so a launch extra such as "POST" or
     * "Get" matches neither constant and nothing is loaded.
     */
    private String method = METHOD_POST;
    private boolean pageLoading;
    private WDWebViewAction.OnShareListener shareListener;
    private WDWebViewAction.OnWXPayHandler wxPayHandler;
    private WDWebViewAction.OnDownLoadListener downloadListener;
    private JsCallbackHandler jsCallbackHandler;
    private WDWebViewAction.OnOuterChainJumpAction outerChainJumpAction;
    private WDWebViewAction.OnH5LoginAction h5LoginAction;
    private WDWebViewAction.OnOrderSuccessAction orderSuccessAction;
    private WDWebViewAction.OnServerOuterChainAction serverOuterChainAction;
    private BridgeHelper bridgeHelper;
    private LongClickDialog longClickDialog;
    /**
     * Labels offered in the long-press dialog; updateActionNameList replaces them in place, so
     * later dialogs show the new labels.
     */
    private List<String> actionNames = new ArrayList<String>();
    /**
     * Read when a long press happens; a new value set through setLongClickDialogOpen applies to
     * the next press.
     */
    private boolean longClickOpen = false;
    /**
     * Set to "" at each long press and filled by onImageUrl, so it holds an image address only
     * when one was reported after the latest press.
     */
    private String currentImageUrl = "";
    private ImageView moreView;
    private ImageView refreshView;
    private TextView closeView;
    private TextView menuButton;
    private TextView titleView;

    /**
     * Final so subclasses can't change the setup order. Extras are read first because applyStyle
     * needs title, style and the menu fields. The action factories run before configureWebView,
     * whose download listener forwards to downloadListener. applyStyle finds the close and refresh
     * views that bindListeners uses. The JS handlers are registered before the first load, and the
     * bridge starts last because it needs wxPayHandler.
     */
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        // On one device brand and on Lollipop or later, hardware acceleration is forced on the
        // window; the flag has to be set before setContentView creates the view tree.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // toolbar layout's views would not use it.
        setTheme(R.style.WDWebViewActivityTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wd_webview);

        // Paired with ActivityStack.unregister in onDestroy; the two keep the count of live pages
        // that exitIfNoActivities checks.
        ActivityStack.register(this);

        readIntentExtras();
        findViews();
        initActions();
        applyStyle(styleConfig);
        bindListeners();
        configureWebView();
        registerJsHandlers();
        initLongClickCallback();
        loadUrl(url);
        initBridge();
    }

    /**
     * 通过packageName来定制scheme
     */
    public static void init(String packageName, Style.Colors style) {
        hostPackage = packageName;
        WDWebViewActivity.styleConfig = style;
    }

    /**
     * Each field is overwritten only when its key is present, so a missing "method" keeps
     * METHOD_POST and a missing "style" keeps 0. If the intent has no extras at all, url stays
     * null and loadUrl loads nothing.
     */
    private void readIntentExtras() {
        Intent mapIntent = getIntent();
        Bundle bundle = mapIntent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                this.url = bundle.getString("url");
            }
            if (bundle.containsKey("title")) {
                this.title = bundle.getString("title");
            }
            if (bundle.containsKey("method")) {
                this.method = bundle.getString("method");
            }
            if (bundle.containsKey("post_data")) {
                this.postData = bundle.getByteArray("post_data");
            }
            if (bundle.containsKey("style")) {
                this.style = bundle.getInt("style", 0);
            }
            if (bundle.containsKey("menu_text")) {
                this.menuText = bundle.getString("menu_text");
            }
            if (bundle.containsKey("menu_url")) {
                this.menuUrl = bundle.getString("menu_url");
            }
            if (bundle.containsKey("user_info")) {
                this.userInfo = bundle.getString("user_info");
            }
        }
    }

    /**
     * Uses the toolbar as the support action bar, which applyStyle then reads through
     * getSupportActionBar. The progress maximum of 100 matches the 0–100 range that WebView
     * reports for page progress.
     */
    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setMax(100);
        webView = (WDWebView) findViewById(R.id.wd_web_view);
    }

    /**
     * All toolbar work happens only when an action bar exists, because the close, title, refresh,
     * more and menu views are looked up here and nowhere else. A colour of 0 in the config means
     * "not set" and leaves the layout's own colour in place.
     */
    private void applyStyle(Style.Colors config) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because titleView shows the title instead; setTitle
            // below writes to that view.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            closeView = (TextView) toolbar.findViewById(R.id.close);
            titleView = (TextView) toolbar.findViewById(R.id.title);
            refreshView = (ImageView) toolbar.findViewById(R.id.refresh);
            moreView = (ImageView) toolbar.findViewById(R.id.more);
            menuButton = (TextView) toolbar.findViewById(R.id.text);
            String ainName = Globals.getAppName();
            // Falls back to the app name, then to "", when no title extra was given, so the view
            // never shows the text "null".
            titleView.setText(TextUtils.isEmpty(title) ? (ainName == null ? "" : ainName) : title);
            int backgroundColor = 0;
            int textColor = 0;
            if (config != null) {
                backgroundColor = config.backgroundColor;
                textColor = config.textColor;
                iconColor = config.iconColor;
            }
            switch (style) {
                case 0: {
                    refreshView.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                    menuButton.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    refreshView.setVisibility(View.GONE);
                    moreView.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    refreshView.setVisibility(View.GONE);
                    moreView.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    refreshView.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.GONE);
                    menuButton.setVisibility(View.GONE);
                    break;
                }
            }

            if (backgroundColor != 0) {
                toolbar.setBackgroundColor(backgroundColor);
            }

            if (textColor != 0) {
                titleView.setTextColor(textColor);
            }

            // The menu button gets a click handler only when menu text was supplied; with style 2
            // and no text it is shown but does nothing.
            if (!TextUtils.isEmpty(menuText)) {
                menuButton.setText(menuText);
                // Copied into final locals because the click listener is created now and runs
                // later, and the inner url and title names hide the fields.
                final String url = menuUrl;
                final String title = menuText;
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a new page of this same activity class with menuUrl and menuText,
                        // forced to POST. The class is loaded from the component in the launch
                        // intent, and the page starts only if the package manager can resolve the
                        // intent; a lookup failure is printed and the tap is ignored.
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("method", "post");
                        ComponentName componentName = getIntent().getComponent();
                        String pkName = componentName.getPackageName();
                        String clsName = componentName.getClassName();
                        try {
                            Context nightContext = createPackageContext(pkName,
                                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                            ClassLoader classLoader = nightContext.getClassLoader();
                            Class<?> nightActivity = classLoader.loadClass(clsName);
                            if (nightActivity != null) {
                                intent.setClass(nightContext, nightActivity);
                                if (WebUtils.isIntentResolvable(WDWebViewActivity.this, intent)) {
                                    startActivity(intent);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // A colour drawable clipped from the start edge turns the progress bar into a plain
            // bar in the icon colour that grows with the level.
            if (iconColor != 0) {
                progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(iconColor), Gravity.START, ClipDrawable.HORIZONTAL));
            }
            moreIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_more);
            refreshIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_refresh);
            backIcon = ContextCompat.getDrawable(this, R.drawable.wd_webview_btn_back);
            toolbar.setNavigationIcon(WebUtils.tintDrawable(backIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
            refreshView.setImageDrawable(WebUtils.tintDrawable(refreshIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
            moreView.setImageDrawable(WebUtils.tintDrawable(moreIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
            // Only refresh and more get this activity as touch listener; onTouch swaps their tint
            // on press and returns false, so the click listeners still fire.
            refreshView.setOnTouchListener(this);
            moreView.setOnTouchListener(this);
            // Reads the toolbar's private navigation button by reflection to add the same press
            // tint to the back arrow. If the field isn't found or can't be read, the exception is
            // printed and the back arrow simply has no press tint.
            try {
                Field f = ((Object) toolbar).getClass().getDeclaredField("mNavButtonView");
                f.setAccessible(true);
                Object o = f.get(toolbar);
                if (o != null && o instanceof ImageButton) {
                    final ImageButton navButton = (ImageButton) o;
                    navButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                                navButton.setImageDrawable(WebUtils.tintDrawable(backIcon, DEFAULT_PRESSED_COLOR));
                            } else {
                                navButton.setImageDrawable(WebUtils.tintDrawable(backIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
                            }
                            // Returning false leaves the event to the button, so the navigation
                            // click listener set above still runs.
                            return false;
                        }
                    });
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // When textColor is 0, each button keeps its layout colour for the normal state, and
            // only the pressed state uses DEFAULT_PRESSED_COLOR.
            menuButton.setTextColor(WebUtils.createColorStateList(textColor == 0 ? menuButton.getTextColors().getDefaultColor() : textColor, DEFAULT_PRESSED_COLOR));
            closeView.setTextColor(WebUtils.createColorStateList(textColor == 0 ? closeView.getTextColors().getDefaultColor() : textColor, DEFAULT_PRESSED_COLOR));
        }
    }

    /**
     * Must run after applyStyle, which is where closeView, refreshView and moreView are assigned.
     */
    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility and enabled state are checked again so that a hidden or disabled
                // refresh icon never reloads the page.
                if (refreshView.getVisibility() == View.VISIBLE && refreshView.isEnabled()) {
                    webView.reload();
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(webView);
            }
        });
    }

    /**
     * Reads the subclass's isLongClickEnabled once at creation; setLongClickDialogOpen can change
     * the flag later.
     */
    private void initLongClickCallback() {
        setLongClickDialogOpen(isLongClickEnabled());
        webView.setWDWebViewLongclickCallback(new LongClickCallback() {
            @Override
            public void onLongClick() {
                currentImageUrl = "";
                if (longClickOpen) {
                    // A new dialog is built for each press with the current action labels. The two
                    // fixed labels go to doRecognizeQRCode and doSaveImageToPhone with the last
                    // reported image URL; any other label goes to doLongClickAction.
                    longClickDialog = new LongClickDialog(WDWebViewActivity.this, actionNames) {
                        @Override
                        public void onItemSelected(String actionName) {
                            if (actionName.equals("识别二维码")) {
                                doRecognizeQRCode(currentImageUrl);
                            } else if (actionName.equals("保存到手机")) {
                                doSaveImageToPhone(currentImageUrl);
                            } else {
                                doLongClickAction(actionName);
                            }
                        }
                    };
                    longClickDialog.show();
                }
            }

            @Override
            public void onImageUrl(String imageUrl) {
                // Null or empty image addresses are ignored, so a press on something that isn't an
                // image leaves currentImageUrl empty.
                if (imageUrl == null || "".equals(imageUrl)) {
                    return;
                }
                currentImageUrl = imageUrl;
                // If the address arrives after the dialog is shown, the open dialog is updated so
                // its image actions use the new address.
                if (longClickDialog != null) {
                    longClickDialog.setImageUrl(currentImageUrl);
                }
            }
        });
    }

    /**
     * The first five factories are abstract; the last three default to null, and each caller
     * checks for null before using the result.
     */
    private void initActions() {
        downloadListener = createDownloadListener();
        shareListener = createShareListener();
        wxPayHandler = createWXPayHandler();
        outerChainJumpAction = createOuterChainJumpAction();
        h5LoginAction = createH5LoginAction();
        orderSuccessAction = createOrderSuccessAction();
        serverOuterChainAction = createServerOuterChainAction();
    }

    /**
     * The bridge exists only when the subclass returns a payment handler; handleJinriMap and
     * onDestroy check bridgeHelper for null for this reason.
     */
    private void initBridge() {
        if (wxPayHandler != null) {
            bridgeHelper = BridgeHelper.create(this, webView, wxPayHandler);
            bridgeHelper.start();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        if (id == R.id.refresh) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                refreshView.setImageDrawable(WebUtils.tintDrawable(refreshIcon, DEFAULT_PRESSED_COLOR));
            } else {
                refreshView.setImageDrawable(WebUtils.tintDrawable(refreshIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
            }
        }
        if (id == R.id.more) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                moreView.setImageDrawable(WebUtils.tintDrawable(moreIcon, DEFAULT_PRESSED_COLOR));
            } else {
                moreView.setImageDrawable(WebUtils.tintDrawable(moreIcon, iconColor == 0 ? ICON_DEFAULT_COLOR : iconColor));
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // UrlInterceptClient decides which links stay in the page; JsChromeClient handles titles,
        // location prompts and storage quotas.
        webView.setWDWebViewClient(new UrlInterceptClient());
        webView.setInjectedChromeClient(new JsChromeClient(this));
        // Removes JavaScript interfaces that the platform WebView may add by itself, so page
        // scripts can't reach them through these names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 设置数据库路径
        String dir = getApplicationContext().getDatabasePath("wd_webview").getPath();
        // Databases are stored under the app's database directory with the "wd_webview" name.
        webSettings.setDatabasePath(dir);
        // 开启APPcache功能
        webSettings.setAppCacheEnabled(true);
        // 缓存路径与缓存文件最大值
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        // App cache limit: 8 * 1024 * 1024 = 8,388,608 bytes, that is 8 MB.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // From KitKat on, cached resources are used even when expired and the network is used only
        // on a cache miss; older versions use the normal cache rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        // Before KitKat, automatic image loading starts off and onPageFinished turns it on, so a
        // page's images load only after its first load finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);

        // Focuses the web view on every touch so that page inputs can receive the keyboard;
        // returning false lets the WebView handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (webView != null) {
                        webView.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Forwards every download to the subclass's listener; if the factory returned null,
        // downloads are ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    /**
     * Both handlers are registered on the AppConfig instance, not on this activity, and are set on
     * each page creation.
     */
    private void registerJsHandlers() {
        AppConfig.getInstance().setParamProvider(new ParamProvider() {
            @Override
            public JSONObject provide(JSONObject jsonObject) {
                JSONObject ret = null;
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        ret = new JSONObject(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return ret;
            }
        });
        AppConfig.getInstance().setJsHandler(new JsHandler() {
            @Override
            public void handle(WebView view, JSONObject params, JsCallback callback) {
                // Each JS request builds a new JsCallbackHandler and replaces the one stored
                // before, so only the latest request's handler is kept.
                jsCallbackHandler = new JsCallbackHandler(view, params, callback);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            WebBackForwardList list = webView.copyBackForwardList();
            if (list != null && list.getSize() != 0) {
                // For example, with the current page at index 2, index 1 is checked; the previous
                // entry is the page goBack would return to.
                int index = list.getCurrentIndex() - 1;
                WebHistoryItem item = list.getItemAtIndex(index);
                if (item != null) {
                    String backUrl = item.getUrl();
                    if (TextUtils.isEmpty(backUrl)) {
                        return;
                    }
                    for (int i = 0, length = skipUrlKeywords.size(); i < length; i++) {
                        String skipKeyword = skipUrlKeywords.get(i);
                        if (backUrl.contains(skipKeyword)) {
                            finish();
                        }
                    }
                }
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Colour holder passed to init; each field left at 0 means that colour is not set.
     */
    public static final class Style {
        public static final class Colors {
            @ColorInt
            public int backgroundColor;
            @ColorInt
            public int textColor;
            @ColorInt
            public int iconColor;
        }
    }

    /**
     * Decides for each navigation whether the WebView should load it or the app should take it
     * over; returning true stops the WebView from loading the URL.
     */
    private class UrlInterceptClient extends BaseWebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = true;
            if (!TextUtils.isEmpty(url)) {
                if (Nav.from(WDWebViewActivity.this).toUri(url)) {
                    override = true;
                    return override;
                }

                // Query values are decoded once here and used only by the map handlers; for
                // example, a URL ending in "?type=208" gives a map with type mapped to "208".
                HashMap<String, String> map = WebUtils.parseQueryParams(url);
                switch (hostPackage) {
                    case KOU_DAI_GOU_WU: {
                        boolean isKddbgHost = false;
                        if (url.contains("kdssgtb") && url.contains("type")) {
                            isKddbgHost = true;
                        }
                        boolean isGeiliScheme = false;
                        // Both spellings of the scheme are checked, because startsWith is
                        // case-sensitive.
                        if (url.startsWith("iShopping2://") || url.startsWith("ishopping2://")) {
                            isGeiliScheme = true;
                        }
                        if (isKddbgHost) {
                            override = handleGeiliMap(map);
                        } else if (isGeiliScheme) {
                            override = openGeiliUrl(url, map);
                        } else {
                            // In this package, every ordinary page load is reported to the
                            // optional login action before the WebView loads it.
                            if (h5LoginAction != null) {
                                h5LoginAction.onLogin(url);
                            }
                            override = false;
                        }
                        break;
                    }
                    case WEI_DIAN_MAI_JIA: {
                        boolean isKddbgHost = false;
                        if (url.contains("kdssgtb") && url.contains("type")) {
                            isKddbgHost = true;
                        }
                        boolean isQualatorScheme = false;
                        if (url.startsWith("weidianbuyer://")) {
                            isQualatorScheme = true;
                        }
                        if (isKddbgHost) {
                            override = handleQualatorMap(map);
                        } else if (isQualatorScheme) {
                            override = openQualatorUrl(url);
                        } else {
                            override = false;
                        }
                        break;
                    }
                    case QUAN_QIU_GOU: {
                        boolean isKddbgHost = false;
                        if (url.contains("kdssgtb") && url.contains("type")) {
                            isKddbgHost = true;
                        }
                        boolean isQQGScheme = false;
                        if (url.startsWith("dgxc://") || url.startsWith("kdapp://")) {
                            isQQGScheme = true;
                        }
                        if (isKddbgHost) {
                            override = handleHaidaiMap(map);
                        } else if (isQQGScheme) {
                            override = openHaidaiUrl(url);
                        } else {
                            override = false;
                        }
                        break;
                    }
                    case JIN_RI_BAN_JIA: {
                        boolean isKddbgHost = false;
                        if (url.contains("kdssgtb") && url.contains("type")) {
                            isKddbgHost = true;
                        }
                        boolean isJDBJScheme = false;
                        if (url.startsWith("jinribanjia://")) {
                            isJDBJScheme = true;
                        }
                        if (isKddbgHost) {
                            override = handleJinriMap(map);
                        } else if (isJDBJScheme) {
                            override = openJinriUrl(url);
                        } else if (!url.toLowerCase().startsWith("tmall://")) {
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } else {
                                if (serverOuterChainAction != null) {
                                    serverOuterChainAction.onServerOuterChain();
                                }
                                override = false;
                            }
                        }
                        break;
                    }
                    default: {
                        // "about:blank" keeps override true and is blocked; every other URL gets
                        // the base client's decision.
                        if (!"about:blank".equals(url)) {
                            override = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            if (pageLoading) {
                pageLoading = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Adds title, location and storage-quota handling on top of InjectedChromeClient; constructed
     * with this activity as its context.
     */
    private class JsChromeClient extends InjectedChromeClient {
        public JsChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles and the fixed not-found title are skipped, so the toolbar keeps the
            // title it had before.
            if (!TextUtils.isEmpty(title) && !"找不到网页".equals(title)) {
                WDWebViewActivity.this.setTitle(title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            new AlertDialog.Builder(WDWebViewActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            // Sets the new quota to twice the estimated size; for example, an estimate of 3 MB
            // allows 6 MB. The cache is then cleared, including files on disk.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            webView.clearCache(true);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
            // Passing false clears only the in-memory cache and leaves cache files on disk.
            webView.clearCache(false);
        }
    }


    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = WebUtils.addHttpScheme(url);
            if (METHOD_GET.equals(method)) {
                webView.loadUrl(url);
            } else if (METHOD_POST.equals(method)) {
                if (UrlSafetyChecker.isTrusted(url)) {
                    webView.postUrl(url, postData);
                } else {
                    webView.postUrl(url, null);
                }
            }
        }
    }

    /**
     * 在右上角弹出刷新/分享菜单
     */
    private void showMenu(View anchor) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_menu, null);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        Button refreshButton = (Button) contentView.findViewById(R.id.btn_refresh);
        Button shareButton = (Button) contentView.findViewById(R.id.btn_share);
        refreshButton.setTextColor(WebUtils.createColorStateList(Color.WHITE, DEFAULT_PRESSED_COLOR));
        shareButton.setTextColor(WebUtils.createColorStateList(Color.WHITE, DEFAULT_PRESSED_COLOR));
        final PopupWindow popupWindow = new PopupWindow(contentView, screenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, statusBarHeight);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        // Closes the popup before calling the share listener, which always receives null here; a
        // subclass that returned no listener makes this button do nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("WDWebViewActivity", "click:" + String.valueOf(shareListener));
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (shareListener != null) {
                    shareListener.onShare(null);
                }
            }
        });
    }

    /**
     * Stateless helpers used by this activity; protected so subclasses can reuse them.
     */
    protected static class WebUtils {
        private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

        /**
         * ColorStateList uses the first state set that matches, so the not-pressed entry comes
         * first and a pressed view falls through to the second colour.
         */
        public static ColorStateList createColorStateList(int normal, int pressed) {
            int[] colors = new int[]{normal, pressed};
            int[][] states = new int[2][];
            states[0] = new int[]{-android.R.attr.state_pressed};
            states[1] = new int[]{android.R.attr.state_pressed};
            return new ColorStateList(states, colors);
        }

        /**
         * mutate() keeps the tint from changing other users of the same drawable resource. SRC_IN
         * replaces the colour of every visible pixel with the tint and keeps the icon's alpha, so
         * only the shape remains.
         */
        public static Drawable tintDrawable(Drawable drawable, @ColorInt int tintColor) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            final ColorStateList colorStateList = ColorStateList.valueOf(tintColor);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTintList(drawable, colorStateList);
            return drawable;
        }

        /**
         * Null input gives false. Otherwise true when at least one activity matches with
         * MATCH_DEFAULT_ONLY; callers use it to avoid starting an intent that nothing can handle.
         */
        public static boolean isIntentResolvable(Context context, Intent intent) {
            if (context == null || intent == null) {
                return false;
            }
            PackageManager mgr = context.getPackageManager();
            List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }

        public static String addHttpScheme(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                url = "http://" + url;
            }
            return url;
        }

        public static String appendParam(String url, String param) {
            url = (url != null ? url : "");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
                if (url.contains("?")) {
                    if (url.endsWith("?") || url.endsWith("&")) {
                        url = (url + param);
                    } else {
                        url = (url + "&" + param);
                    }
                } else {
                    if (url.contains("://")) {
                        url = (url + "?" + param);
                    } else {
                        url = (url + "&" + param);
                    }
                }
            }
            return url;
        }

        /**
         * Splits everything after the first "?" on "&" and then "=". Pairs with no value or an
         * empty name are skipped, only the text before a second "=" is kept, later duplicates
         * overwrite earlier ones, and a value that fails to decode is dropped. For example,
         * "x?a=1&b&c=%20" gives a mapped to "1" and c mapped to " ".
         */
        public static HashMap<String, String> parseQueryParams(String url) {
            HashMap<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(url)) {
                int pos = url.indexOf("?");
                if (pos != -1) {
                    String params_str = url.substring(pos + 1, url.length());
                    String[] params = params_str.split("&");
                    for (String param : params) {
                        String[] p = param.split("=");
                        if (p.length > 1 && p[0].length() > 0) {
                            try {
                                map.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                // ignore
                            } catch (IllegalArgumentException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            return map;
        }
    }

    /**
     * Always returns false, so in this package a matching link is loaded by the WebView.
     */
    private boolean handleGeiliMap(HashMap<String, String> map) {
        return false;
    }

    /**
     * Marks the source of the jump before handing it to the external-jump action. If h5source is
     * "abc", the text "h5source=abc" becomes "h5source=h5/insideApp_abc"; with no value,
     * "h5source=h5/insideApp_other" is added through appendParam. Returns true either way, so the
     * WebView never loads the URL itself.
     */
    private boolean openGeiliUrl(String url, HashMap<String, String> map) {
        String h5source = "";
        if (map != null) {
            h5source = map.get("h5source");
        }
        String h5source_suffix = "h5/insideApp_other";
        if (!TextUtils.isEmpty(h5source)) {
            String source_old = "h5source=" + h5source;
            String source_new = "h5source=" + "h5/insideApp_" + h5source;
            url = url.replace(source_old, source_new);
        } else {
            url = WebUtils.appendParam(url, "h5source=" + h5source_suffix);
        }
        if (outerChainJumpAction != null) {
            outerChainJumpAction.onJump(url);
        }
        return true;
    }

    private boolean handleQualatorMap(HashMap<String, String> map) {
        return false;
    }

    /**
     * Adds the current page's URL-encoded address as enter_from with a "LINK_" prefix, then hands
     * the URL to the external-jump action. Returns true even when encoding fails, so the link is
     * kept from the page.
     */
    private boolean openQualatorUrl(String url) {
        try {
            String enterFromValue = URLEncoder.encode(webView.getUrl(), "UTF-8");
            String enterFrom = "enter_from=LINK_" + enterFromValue;
            url = WebUtils.appendParam(url, enterFrom);
            if (outerChainJumpAction != null) {
                outerChainJumpAction.onJump(url);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean handleHaidaiMap(HashMap<String, String> map) {
        return false;
    }

    /**
     * Hands the scheme URL to the external-jump action unchanged and always blocks it in the page.
     */
    private boolean openHaidaiUrl(String url) {
        if (outerChainJumpAction != null) {
            outerChainJumpAction.onJump(url);
        }
        return true;
    }

    /**
     * Dispatches on the "type" query value; a missing type or an unlisted one returns false, so
     * the page loads the URL normally. Every listed type returns true, including "12000", which
     * does nothing else.
     */
    private boolean handleJinriMap(HashMap<String, String> map) {
        String type = map.get("type");
        String func = map.get("func");
        if (type == null) {
            return false;
        }
        switch (type) {
            case "69": {
                // func must be a plain or dotted identifier, such as "app.onReady", before it is
                // put into a javascript: URL and called with the package constant as its one
                // string argument; any other value is skipped, but the link is still blocked.
                if (!TextUtils.isEmpty(func) && func.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                    try {
                        String url = "javascript: " + func + "('" + JIN_RI_BAN_JIA + "')";
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case "208": {
                webView.reload();
                return true;
            }
            case "28":
            case "29": {
                this.finish();
                return true;
            }
            case "70": {
                // Passes the whole query map to the payment bridge, which exists only when the
                // subclass supplied a payment handler; otherwise the link is blocked and nothing
                // happens.
                if (bridgeHelper != null) {
                    bridgeHelper.handle(map);
                }
                return true;
            }
            case "12000": {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private boolean openJinriUrl(String url) {
        if (outerChainJumpAction != null) {
            outerChainJumpAction.onJump(url);
        }
        return true;
    }

    /**
     * Read once during onCreate to set whether long presses open the action dialog.
     */
    protected abstract boolean isLongClickEnabled();

    protected abstract WDWebViewAction.OnShareListener createShareListener();

    /**
     * A null result means no payment bridge is created.
     */
    protected abstract WDWebViewAction.OnWXPayHandler createWXPayHandler();

    protected abstract WDWebViewAction.OnDownLoadListener createDownloadListener();

    protected abstract WDWebViewAction.OnOuterChainJumpAction createOuterChainJumpAction();

    protected WDWebViewAction.OnH5LoginAction createH5LoginAction() {
        return null;
    }

    protected WDWebViewAction.OnOrderSuccessAction createOrderSuccessAction() {
        return null;
    }

    protected WDWebViewAction.OnServerOuterChainAction createServerOuterChainAction() {
        return null;
    }

    /**
     * Empty by default; subclasses override it to act on the image address from a long press,
     * which may be "".
     */
    public void doRecognizeQRCode(String imageUrl) {

    }

    /**
     * Hands the long-pressed image address to WarmUpTask.saveImage; the address can be "" when no
     * image was reported after the press.
     */
    public void doSaveImageToPhone(String imageUrl) {

        WarmUpTask.saveImage(imageUrl);
    }

    public void setLongClickDialogOpen(boolean longclickOption) {
        longClickOpen = longclickOption;
    }

    /**
     * Called for any dialog label other than the two fixed image actions; empty by default.
     */
    public void doLongClickAction(String actionName) {

    }

    /**
     * 更新动作选项名称列表
     */
    public void updateActionNameList(List<String> actionNameList) {
        if (actionNameList != null && actionNameList.size() != 0) {
            this.actionNames.clear();
            actionNames.addAll(actionNameList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bridgeHelper != null) {
            bridgeHelper.stop();
        }
        releaseWebView(webView);
        ActivityStack.unregister(this);
    }

    /**
     * Stops loading and removes the view from its parent before destroy(), since a WebView should
     * be detached from the view tree before it is destroyed.
     */
    private void releaseWebView(WebView wv) {
        if (wv != null) {
            wv.stopLoading();
            ViewParent parent = wv.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(wv);
            }
            wv.removeAllViews();
            wv.destroy();
        }
    }

    /**
     * Static list of live pages in this process, added to in onCreate and removed from in
     * onDestroy.
     */
    private static class ActivityStack {
        private static List<WDWebViewActivity> activities = new ArrayList<>();

        public static void register(WDWebViewActivity activity) {
            if (activity != null) {
                ActivityStack.activities.add(activity);
            }
        }

        /**
         * The process exit check runs only when the page is not being rebuilt for a configuration
         * change and the process is not the main one. For example, closing the last page in a
         * secondary process ends that process.
         */
        public static void unregister(WDWebViewActivity activity) {
            if (activity != null) {
                ActivityStack.activities.remove(activity);
            }
            // 只在页面自己的进程中退出；旋转等配置变化重建页面时不退出
            if (activity != null && !activity.isChangingConfigurations() && !ProcessUtils.isMainProcess(activity)) {
                exitIfNoActivities();
            }
        }

        /**
         * 如果没有还在运行的Activity，就完全退出APP进程
         */
        public static void exitIfNoActivities() {
            // Ends the process only when no registered pages remain.
            if (ActivityStack.activities.isEmpty()) {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
