/*
 * Shows a web page in a transparent, title-less activity built on WebViewActivity, with
 * pull-to-refresh disabled. loadIntentUrl runs before the base class reads the intent in onCreate
 * and onNewIntent. It swaps an in-app deep link for the page URL carried in its url query
 * parameter, rewritten when PrePageTracker asks for it. The root view's bottom padding follows the
 * keyboard only after setSupportInputModeResize(true). Enter and exit animations come from the
 * page URL. Network failures and 403 main-frame responses close the activity with a toast instead
 * of showing the error view.
 */
package com.jalnelix.android.wdb.webview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.lib.utils.ToastUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.business.ui.helper.WDBEdgeToEdge;
import com.jalnelix.android.wdb.webview.plugin.buyer.SoftResizePlugin;
import com.jalnelix.android.wdb.webview.util.PrePageTracker;
import com.jalnelix.android.wdb.webview.util.WebViewUrlParams;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.vidan.android.navtomain.ActivityStore;

/**
 * 只作为半透明WebView
 */
public class TransparentWebViewActivity extends WebViewActivity {
    /**
     * Read by computeInsets on every insets pass. setSupportInputModeResize changes it and
     * re-applies the insets.
     */
    private boolean inputModeResize = false;
    private View rootView;
    private String pendingUrl;

    /**
     * Returns the insets unconsumed, so children still receive them. From Android R on it pads by
     * the IME inset while the IME is visible. Earlier versions treat a system-window bottom inset
     * larger than the stable one as an open keyboard: stable 48 px and system 900 px gives a 900
     * px bottom padding. When resizing is off, the padding is always 0.
     */
    private WindowInsets computeInsets(View v, WindowInsets insets) {
        int bottomPadding = 0;
        if (inputModeResize) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (insets.isVisible(WindowInsets.Type.ime())) {
                    bottomPadding = insets.getInsets(WindowInsets.Type.ime()).bottom;
                }
            } else {
                if (insets.getSystemWindowInsetBottom() > insets.getStableInsetBottom()) {
                    bottomPadding = insets.getSystemWindowInsetBottom();
                }
            }
        }
        v.setPadding(0, 0, 0, bottomPadding);
        return insets;
    }

    private void initViews() {
    }

    /**
     * Builds a one-line description of a view's position, size, padding and fitsSystemWindows, for
     * example "FrameLayout[0,96 1080x1920] padding=0,0,0,0 fits=false". It returns "null" for a
     * null view.
     */
    private static String onBackClicked(View view) {
        if (view == null) return "null";
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return view.getClass().getSimpleName() + "[" + location[0] + "," + location[1] + " "
                + view.getWidth() + "x" + view.getHeight() + "] "
                + "padding=" + view.getPaddingLeft() + "," + view.getPaddingTop() + "," + view.getPaddingRight() + "," + view.getPaddingBottom() + " "
                + "fits=" + view.getFitsSystemWindows();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        initViews();
    }

    @Override
    public void refreshDisable() {
        super.refreshDisable();
    }

    /**
     * Detaches the insets and layout listeners from the root before it is released. It also clears
     * the padding that errorHappened added to the empty and error views.
     */
    @Override
    protected void onDestroy() {
        if (rootView != null) {
            rootView.setOnApplyWindowInsetsListener(null);
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        WDBEdgeToEdge.clearPadding(findViewById(R.id.webview_empty_view));
        WDBEdgeToEdge.clearPadding(findViewById(R.id.webview_error_back));
        rootView = null;
        super.onDestroy();
    }


    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> initViews();

    /**
     * The exit animation is set after super.finish, because overridePendingTransition applies to
     * the transition that finish just started.
     */
    @Override
    public void finish() {
        super.finish();
        showSharePanel();
        ActivityStore.detectAppTask(this);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * The intent data is rewritten before the base class handles the new intent, so the base class
     * sees the page URL.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        loadIntentUrl(intent);
        super.onNewIntent(intent);
    }

    /**
     * The theme must be set and the intent rewritten before super.onCreate inflates the views and
     * reads the URL. Everything after that needs the base class's views, webViewContainer and
     * createHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TransparentWebViewActivity.this.setTheme(R.style.wdb_webview_Transparent_style);
        loadIntentUrl(getIntent());
        super.onCreate(savedInstanceState);
        initWebView();
        webViewContainer.setMode(WdPullToRefreshBase.Mode.DISABLED);
        TransparentWebViewActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupSecurityDialog();
        if (createHelper != null) {
            createHelper.addPlugin(new SoftResizePlugin(TransparentWebViewActivity.this));
        }
    }

    /**
     * Acts only on a URI with this app's custom scheme, host "wdb" and path "/transparent_web"
     * that has a non-empty url parameter. The intent's data becomes that URL, rewritten by
     * PrePageTracker when it asks for it. A parse failure only prints the stack trace and leaves
     * the intent unchanged.
     */
    private void loadIntentUrl(Intent intent) {
        if (intent != null) {
            Uri iUri = intent.getData();
            if (iUri != null && "weidianbuyer".equals(iUri.getScheme())
                    && "wdb".equals(iUri.getHost())
                    && "/transparent_web".equals(iUri.getPath())) {
                String url = iUri.getQueryParameter("url");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Uri urlforIntent = Uri.parse(url);
                        if (PrePageTracker.shouldRewriteUrl()) {
                            urlforIntent = Uri.parse(PrePageTracker.rewriteUrl(url));
                        }
                        Log.i("<><>", "realUri  " + urlforIntent);
                        intent.setData(urlforIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Installs computeInsets on the root and zeroes its padding when resizing is off.
     * requestApplyInsets then forces a fresh pass, so a change made by setSupportInputModeResize
     * takes effect at once.
     */
    private void setupSecurityDialog() {
        rootView = findViewById(R.id.root);
        if (rootView == null) return;
        rootView.setOnApplyWindowInsetsListener(this::computeInsets);
        if (!inputModeResize) {
            rootView.setPadding(0, 0, 0, 0);
        }
        rootView.requestApplyInsets();
    }

    /**
     * Hides the title bar, its layout and the indicator, and makes the root layers transparent, so
     * that the page shows over the activity underneath. Each view is null-checked because the base
     * layout might not contain it. The enter animation is chosen from the launch URL.
     */
    private void initWebView() {
        String lasturl = getUrl(getIntent());
        View titleBarLayout = findViewById(R.id.webview_titlebar_layout);
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(View.GONE);
        }
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        View indicator = findViewById(R.id.webview_title_indicator);
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        View snapshotLayout = findViewById(R.id.root);
        if (snapshotLayout != null) {
            snapshotLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        View wdbWebviewRoot = findViewById(R.id.wdb_webview_root);
        if (wdbWebviewRoot != null) {
            wdbWebviewRoot.setBackgroundColor(Color.TRANSPARENT);
        }
        registerLoginReceiver();
        WebViewUrlParams.applyTransitionEnter(lasturl, this);
    }

    /**
     * Makes the WebView and its container transparent. It does this only when createHelper exists
     * and already has a WebView.
     */
    private void registerLoginReceiver() {
        if (createHelper != null && createHelper.getWebViewDelegate().getWebView() != null) {
            createHelper.getWebViewDelegate().getWebView().setBackgroundColor(Color.TRANSPARENT);
            if (webViewContainer != null) {
                webViewContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void refreshEnable() {
    }

    /**
     * Hides the title bar again for every URL config. From Android M on it also adds
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to the existing flags, keeping the others, and the
     * edge-to-edge window then gets dark status-bar icons.
     */
    @Override
    protected void applyUrlConfig(String url) {
        titleBar.setVisibility(View.GONE);
        findViewById(R.id.webview_title_indicator).setVisibility(View.GONE);

        WDBEdgeToEdge.enable(getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View rootView = getWindow().getDecorView();
            int option = rootView.getSystemUiVisibility();
            option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            rootView.setSystemUiVisibility(option);
        }
    }

    /**
     * A value of 0 from getTransitionExitAnim means no custom exit. Otherwise the exit animation
     * replaces the default, with no enter animation for the screen revealed below.
     */
    private void showSharePanel() {
        int exitTransition = WebViewUrlParams.getTransitionExitAnim(getUrl(getIntent()));
        if (exitTransition != 0) {
            overridePendingTransition(0, exitTransition);
        }
    }


    /**
     * Offline, the activity shows a toast and closes instead of the error view. Online, the base
     * error view is shown and then the empty and error views are padded by 15 and 7, which
     * onDestroy clears.
     */
    @Override
    public void errorHappened(String errmsg) {
        if (!NetworkUtils.isNetworkAvalid(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), "网络不给力，请重试");
            finish();
            return;
        }
        super.errorHappened(errmsg);
        WDBEdgeToEdge.applyPadding(findViewById(R.id.webview_empty_view), 15);
        WDBEdgeToEdge.applyPadding(findViewById(R.id.webview_error_back), 7);
    }


    /**
     * Only a 403 on the main-frame request closes the activity. A 403 on a sub-resource, and every
     * other status, gets the base handling alone.
     */
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if (webResourceResponse.getStatusCode() == 403 && webResourceRequest.isForMainFrame()) {
            ToastUtils.show(getApplicationContext(), "网络错误，请重试");
            finish();
            return;
        }
    }

    /**
     * Reloads through the delegate, passing errmsg as the URL.
     */
    @Override
    public void emptyRefreshAction(String errmsg) {
        super.emptyRefreshAction(errmsg);
        createHelper.getWebViewDelegate().loadUrl(errmsg);
    }

    /**
     * Stores the flag and re-runs the insets setup, so the padding switches between 0 and the
     * keyboard height right away.
     */
    public void setSupportInputModeResize(boolean resize) {
        inputModeResize = resize;
        setupSecurityDialog();
    }
}
