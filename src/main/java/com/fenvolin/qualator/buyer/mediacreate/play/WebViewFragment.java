/*
 * Shows a URL from its arguments in a web view and acts as the H5Listener that receives page
 * events. onViewCreated applies the URL's X5 setting, then builds the delegate, the refresh
 * container, the JS bridge and the creator through initWebView. The first onResume afterwards
 * loads the URL. onLoadUrl reconfigures pull-to-refresh and the title bar for each new URL, and
 * onDestroy releases the web view. Every lifecycle step forwards to webCreator's life cycle only
 * when initWebView succeeded. finish has an empty body here and is meant for subclasses to
 * override.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.webview.WDBJSBridge;
import com.jalnelix.android.wdb.webview.WDBWebCreator;
import com.jalnelix.android.wdb.webview.impl.DefaultFileChooser;
import com.jalnelix.android.wdb.webview.impl.DefaultWebViewLongClickListener;
import com.jalnelix.android.wdb.webview.impl.DownloadListener;
import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.jalnelix.android.wdb.webview.impl.WDBWebSettings;
import com.jalnelix.android.wdb.webview.interfaces.H5Listener;
import com.jalnelix.android.wdb.webview.interfaces.IGoBackListener;
import com.jalnelix.android.wdb.webview.interfaces.ITitleChangeListener;
import com.jalnelix.android.wdb.webview.interfaces.WDBWebViewDelegate;
import com.jalnelix.android.wdb.webview.plugin.buyer.Share;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.util.WDWebUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebViewFragment extends Fragment implements View.OnClickListener, H5Listener {

    /**
     * Argument keys; the URL under KEY_URL is read by getUrlFromArguments and loadInitialUrl.
     */
    public static final String KEY_URL = "key_URL";
    public static final String KEY_TITLE = "key_title";
    /**
     * True until the first onResume loads the URL from the arguments. initWebView and onDestroy
     * set it back to true.
     */
    private boolean needsLoad = true;
    private WDBWebCreator webCreator;
    /**
     * Shared with the Share plugin and the title listeners, which set the page title through it.
     */
    public WDBLoadListener loadListener;
    private WDBWebViewDelegate webViewDelegate;
    private WDBJSBridge jsBridge;

    private TextView titleText = null;
    private ImageView titleIcon;
    private ProgressBar progressBar;
    private View closeButton;
    private View titleBar;
    private View rootView;
    private PlayWebViewContainer container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.wdb_play_webview_page,container,false);
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getUrlFromArguments(getArguments());
        // Must run before initViews, because initWebView reads WebViewUrlParams.useX5WebView when
        // it creates the delegate.
        WebViewUrlParams.parseX5Setting(url);
        initViews();
        int height = ScreenUtils.getStatusBarHeight(getActivity());
        View rootView = this.rootView.findViewById(R.id.root);
        // Padding is changed only when it differs from the status bar height by more than 10 px.
        // For example, height 72 with padding 0 becomes 72, while padding 66 (a gap of 6) is left
        // as is.
        if (Math.abs(height - rootView.getPaddingTop()) > 10 && height > 0) {
            rootView.setPadding(rootView.getPaddingLeft(), height, rootView.getPaddingRight(),
                    rootView.getPaddingBottom());
        }
        updateTitleBar(url);
    }

    private void updateTitleBar(String url) {
        titleBar.setVisibility(WebViewUrlParams.isTitleShown(url) ? View.VISIBLE : View.GONE);
        // The divider is hidden in both cases. The indicator sits 50 dp down below a shown title
        // bar, or at the system status-bar height when the bar is gone.
        if (WebViewUrlParams.isTitleShown(url)) {
            rootView.findViewById(R.id.webview_titlebar_divide).setVisibility(View.GONE);
            ((FrameLayout.LayoutParams)rootView.findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin = ScreenUtils.dp2px(getContext(),50f);
        } else {
            rootView.findViewById(R.id.webview_titlebar_divide).setVisibility(View.GONE);
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = getContext().getResources().getDimensionPixelSize(resourceId);
            ((FrameLayout.LayoutParams)rootView.findViewById(R.id.webview_title_indicator).getLayoutParams()).topMargin = height;
        }
    }

    private void initViews() {
        // The views are looked up before initWebView because release and the listeners use them.
        // hideCloseButton runs last because it needs titleBar.
        beforeInitViews();
        titleBar = rootView.findViewById(R.id.webview_titlebar_layout);
        progressBar = rootView.findViewById(R.id.wdb_webview_progressbar);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        titleText = rootView.findViewById(R.id.webview_titlebar_title_txt);
        titleIcon = rootView.findViewById(R.id.webview_titlebar_title_icon);
        rootView.findViewById(R.id.webview_titlebar_left_layout).setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.webview_titlebar_close);
        closeButton.setOnClickListener(this);
        initWebView();
        hideCloseButton();
    }

    private void initWebView() {
        // Rebuilding tears down any previous web view first, so only one container is ever added
        // to the layout.
        if (webCreator != null) {
            release();
            webCreator = null;
        }
        needsLoad = true;
        long delegateInitStartTime = System.currentTimeMillis();
        webViewDelegate = new WDBWebViewDelegate();
        JSONObject mediaConfigJson = ConfigUtil.getConfig("X5WebViewConfig");
        // X5 downgrade stays on when the config is missing or has no "useX5Downgrade" key.
        boolean useX5Config = mediaConfigJson == null || mediaConfigJson.optBoolean("useX5Downgrade", true);
        // On failure the rest of the setup is skipped. In that case webCreator stays null.
        if (!webViewDelegate.initWebView(getActivity(), WebViewUrlParams.useX5WebView, useX5Config)) {
            return;
        }
        webViewDelegate.setWebViewInitStartTime(delegateInitStartTime);
        // Measures only the delegate's initWebView call, for the debug log below.
        long delegateInitTime = System.currentTimeMillis() - delegateInitStartTime;
        if (WDWebUtils.isDebugAble(getContext())) {
            Log.e("WDWebView_Create",
                    "WebView create time:" + delegateInitTime + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes() + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }
        loadListener = new WDBLoadListener(getContext(), webViewDelegate);
        webViewDelegate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        webViewDelegate.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The container is built with the application context.
        container = new PlayWebViewContainer(getContext().getApplicationContext());
        container.addContentView(webViewDelegate.getWebView());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = rootView.findViewById(R.id.wdb_webview_root);
        linearLayout.addView(container);
        // The order matters: loadListener must exist before initJSBridge, whose Share plugin and
        // title callback use it. The bridge must exist before initWebCreator, which passes it to
        // the builder.
        loadListener.setListener(this);
        initJSBridge();
        initWebCreator();
        // The blank-page monitor is set with an empty handler, so suspected blank pages produce no
        // action here.
        webViewDelegate.setBlankPageMonitor(new WDWebView.ExceptionsMonitor() {
            @Override
            public void notifyMaybeBlankPage(String html) {

            }
        });
    }


    /**
     * Returns null when there are no arguments or the URL is empty, so callers must accept null.
     */
    protected String getUrlFromArguments(Bundle args) {
        if (args != null) {
            String url = args.getString(KEY_URL);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    private void loadInitialUrl(Bundle args) {
        if (args == null) {
            return;
        }
        // Skips the load when delegate init produced no web view.
        if (webViewDelegate.getWebView() == null) {
            return;
        }
        // When a WX callback is handled, the fragment finishes instead of loading anything.
        if (WXEnvJumpManager.handleWXCallBack(getActivity())) {
            finish();
            return;
        }

        // The initial title comes from the "title" argument key, which is separate from KEY_TITLE.
        String pageTitle = args.getString("title");
        if (!TextUtils.isEmpty(pageTitle)) {
            loadListener.setTitle(pageTitle);
        }
        String url = args.getString(KEY_URL);
        // An empty URL is still passed to loadUrl, and finish is called after it.
        webViewDelegate.loadUrl(url);
        if (TextUtils.isEmpty(url)) {
            finish();
        }
        // Records the loaded URL as a page property for WDUT, then posts the properties
        // synchronously.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("url", url);
        WDUT.appendPageProperty(this, params);
        // 开启同步上屏
        WDUT.postSyncPageProperty(this);
    }

    private void initWebCreator() {
       WDBWebCreator.WDBWebBuilder builder = webViewDelegate.createWebBuilder()
                .setJSBridge(jsBridge)
                .setWebSettings(new WDBWebSettings(getContext().getApplicationContext()))
                .setDownloadListener(new DownloadListener(getContext()))
                .setFileChooser(new DefaultFileChooser(this))
                .setLoadListener(loadListener);
       //长按监听回调
       builder.setLongClickCallback(new DefaultWebViewLongClickListener());
        webCreator = builder.createWDWeb();
        // Binding lets the load listener act on the finished creator.
        loadListener.bind(webCreator);
    }

    private void initJSBridge() {
        jsBridge = webViewDelegate.createJSBridge().setTitleChangeListener(new ITitleChangeListener() {

            @Override
            public boolean onTitleChange(JSONObject data) {
                String title = data.optString("title");
                if (!TextUtils.isEmpty(title)) {
                    loadListener.setTitle(title);
                    return true;
                }
                return false;
            }
        })
                .addPlugin(new Share(loadListener))
               ;
        jsBridge.setmGoBackListener(new IGoBackListener() {
            @Override
            public boolean toFinish() {
                finish();
                return true;
            }
        });
    }


    public boolean goBackIfPossible() {
        boolean consumed = false;
        // The arguments are copied into an Intent only to read the "goback" flag, which defaults
        // to true. When it is false the web history is never used.
        Intent intent = new Intent();
        intent.putExtras(getArguments());

        boolean goBackEnabled = intent.getBooleanExtra("goback", true);
        if (goBackEnabled && webViewDelegate.canGoBack()) {
            webViewDelegate.goBack();
            consumed = true;
        }

        return consumed;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to both the bridge's plugins and the creator (for example, the file chooser).
        // Both are skipped when the web view failed to initialise.
        if (webCreator != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
            webCreator.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onFinishRequest() {
        // Ignored when detached or when the activity is already finishing, so finish isn't
        // triggered twice during teardown.
        if (getActivity() != null && !getActivity().isFinishing()) {
            finish();
        }
    }

    @Override
    public void onModifyTitleReq(String pageTitle) {
        // Shows the text title in place of the title icon.
        titleText.setText(pageTitle);
        swapVisibility(titleText,titleIcon);
    }

    @Override
    public void onPageStarted() {
        // The bar is made visible only in initViews and hidden at 100 %. After the first page
        // completes, later loads therefore show no bar, and only the share option is reapplied.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setProgress(0);
        }
        WebViewUrlParams.applyShareOption(getCurrentUrl(), this);
    }


    @Override
    public void onProgress(int progress) {
        // Placed before the early return so the refresh spinner stops even when the progress bar
        // is hidden.
        if (progress == 100) {
            container.onRefreshComplete();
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
    public void scroll(int x, int y) {
        if (webViewDelegate.getWebView() != null) {
            webViewDelegate.scrollTo(x, y);
        }
    }

    @Override
    public void shareInfoGotCallback() {
        if (webViewDelegate.getWebView() == null) {

        }
    }

    @Override
    public void onLoadUrl(String url) {
        // A blank page triggers a history step back instead of being handled as a real URL.
        if ("about:blank".equals(url)){
            goBackIfPossible();
            return;
        }
        // If toggling refresh throws, the container keeps its previous mode, and the title bar and
        // delegate are still updated.
        try {
            if (WebViewUrlParams.isHeaderRefreshEnabled(url)) {
                enablePullToRefresh();
            } else {
                disablePullToRefresh();
            }
        } catch (Exception e) {
        }
        updateTitleBar(url);
        webViewDelegate.onLoadUrl(url);
    }

    @Override
    public void onDestroy() {
        try {
            // Resetting needsLoad means a rebuilt web view loads the URL again. A failure during
            // release is reported as a "destroyView" event carrying the exception message.
            needsLoad = true;
            release();
        } catch (Exception e) {
            HashMap<String, String> parmas = new HashMap<String, String>(1);
            parmas.put("exception", e.getMessage());
            WDUT.commitClickEvent("destroyView", parmas);
        }
        super.onDestroy();
    }


    /**
     * Called from onDestroy and from initWebView when it rebuilds. The load listener is always
     * stopped and the plugins removed. Detaching the container and destroying the creator's life
     * cycle happen only when both the container and the web view still exist.
     */
    private void release() {
        loadListener.onStop();
        jsBridge.removeAllPlugins();
        if (container == null || webViewDelegate.getWebView() == null) {
            return;
        }
        LinearLayout linearLayout = rootView.findViewById(R.id.wdb_webview_root);
        linearLayout.removeView(container);
        container.removeView(webViewDelegate.getWebView());
        container.setOnRefreshListener(null);
        container = null;

        webCreator.getWebLifeCycle().onDestroy();
        // Clearing the delegate means any later call that uses webViewDelegate must expect null.
        webViewDelegate = null;
    }


    @Override
    public void postUrl(String url, byte[] postData) {
        webViewDelegate.postUrl(url, postData);
    }

    @Override
    public void loadUrl(String url) {
        webViewDelegate.loadUrl(url);
    }


    public void enablePullToRefresh() {
        // The listener is cleared before a new one is set, so repeated calls for each loaded URL
        // never leave two active. A pull down reloads the page, while a pull up does nothing.
        container.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        container.setOnRefreshListener(null);
        container.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh() {
                webViewDelegate.reload();
            }

            @Override
            public void onPullUpToRefresh() {
            }
        });
        container.invalidate();
    }


    public void disablePullToRefresh() {
        // Stops refresh gestures entirely and drops the reload listener.
        container.setMode(WdPullToRefreshBase.Mode.DISABLED);
        container.setOnRefreshListener(null);
    }

    public void hideCloseButton(){
        View closeBtn = titleBar.findViewById(R.id.webview_titlebar_close);
        if (closeBtn == null) {
            return;
        }
        // INVISIBLE keeps the button's space in the title bar, and the tag marks it as hidden on
        // purpose.
        closeBtn.setTag("invisible");
        closeBtn.setVisibility(View.INVISIBLE);
    }

    private void swapVisibility(View v1, View v2) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null creator means initWebView failed, so no loading or life-cycle forwarding happens.
        if (webCreator == null) {
            return;
        }
        // The initial URL is loaded once, on the first resume after each new web view or destroy.
        if (needsLoad) {
            loadInitialUrl(getArguments());
            needsLoad = false;
        }
        // The page name is "wdbuyerh5_" plus the host and path, so host h and path /p give
        // "wdbuyerh5_h/p". A parse failure is printed and resume continues.
        String url = webViewDelegate.getLoadedUrl();
        try {
            Uri uri = Uri.parse(url);
            WDUT.updatePageName(this, String.format("wdbuyerh5_%s%s", uri.getHost(), uri.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        webCreator.getWebLifeCycle().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webCreator != null) {
            webCreator.getWebLifeCycle().onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webCreator != null) {
            webCreator.getWebLifeCycle().onStop();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button and the left title area both end the page the same way.
        int id = v.getId();
        if (id == R.id.webview_titlebar_close) {
            finish();
        } else if (id == R.id.webview_titlebar_left_layout) {
            finish();
        }
    }

    public String getCurrentUrl() {
        return webViewDelegate.getUrl();
    }

    /**
     * Empty hook that runs first in initViews.
     */
    private void beforeInitViews() {

    }

    /**
     * Does nothing here. Subclasses override it, as PlayStationFragment does to notify the capture
     * flow.
     */
    public void finish() {

    }

}
