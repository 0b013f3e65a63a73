/*
 * Adds argument parsing, blacklist fallback, failure handling, reloads, JS-driven navigation and
 * page reporting to the base Weex fragment. The static block loads the native JS library if
 * VDWeexSOLoader has not loaded it yet. onCreate registers listeners, splits the "originUrl"
 * argument into bundleUrl and urlPrefix, checks the blacklists, calls the subclass hooks initWeex
 * and initViews, registers two local broadcasts that reload the page, and then renders or falls
 * back. Failures from onException, onJSException and the white-screen detector all end in
 * onRenderFail. That method shows the error view or the fallback page, depending on the network
 * and on whether an earlier failure was recorded. A bundleUrl that contains "pending_" waits for
 * WeexConfig, and onFetchSuccess then reloads with the resolved URL.
 */
package wdb.android.jalnelix.com.basewx.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.getkeepsafe.relinker.ReLinker;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import wdb.android.vdian.com.basewx.VDWeex;
import wdb.android.jalnelix.com.basewx.blacklist.WeexBlackList;
import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.jalnelix.com.basewx.extension.module.NavModule;
import wdb.android.jalnelix.com.basewx.extension.module.PageInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;
import wdb.android.vdian.com.basewx.extension.so.VDWeexSOLoader;
import wdb.android.vdian.com.basewx.monitor.WeexWT;
import wdb.android.jalnelix.com.basewx.util.H5Report;
import wdb.android.jalnelix.com.basewx.util.WeexConfig;
import wdb.android.jalnelix.com.basewx.util.WeexNavUtil;
import wdb.android.jalnelix.com.basewx.util.WeexPageAliveUtil;
import wdb.android.jalnelix.com.basewx.util.ErrorToastUtil;
import wdb.android.jalnelix.com.basewx.util.WeexCleanupUtil;
import wdb.android.jalnelix.com.basewx.util.WhiteScreenDetector;

public abstract class WeexInterceptorFragment extends AbstractWeexFragment
        implements VDWeex.WeexJsExceptionListener, NavModule.WeexNavEvent, PageInfoModule.PageInfoEvent,
        WXLoadingModule.WXLoadingEvent, WeexConfig.FetchWeexConfigListener {

    static {
        // Runs once, when the class is initialised; the result of the load is committed as a
        // success or failed event, and a failure leaves the class usable.
        try {
            if (!VDWeexSOLoader.loadSuccess) {
                ReLinker.loadLibrary(Globals.getApplication(), "weexjsc");
                // Framework initialisation is posted to the bridge thread and is not run here on
                // the loading thread.
                WXBridgeManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        WXSDKManager.getInstance().initScriptsFramework("");
                    }
                });
                WeexWT.commit("WeexAndroid", 3204, "success", "", "", null);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            WeexWT.commit("WeexAndroid", 3204, "failed", tr.getMessage(), "", null);
        }
    }

    /**
     * A new detector is built for every render; it only runs once onRenderSuccess has posted it
     * with its check delay.
     */
    private WhiteScreenDetector whiteScreenDetector;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver debugRefreshReceiver;
    /**
     * Passed to renderPageByOptions as the options map itself, so the base class writes params,
     * topPadding, netEnv and bundleUrl into it, and those entries stay for later reloads.
     */
    private HashMap<String, Object> renderParams = new HashMap<>();
    protected String bundleUrl;
    protected String urlPrefix;
    //failCount >0代表首次渲染失败
    private AtomicInteger failCount = new AtomicInteger(0);
    /**
     * A single thread runs H5Report tasks one at a time in order; after the shutdown in onDestroy
     * it rejects new tasks.
     */
    private ExecutorService reportExecutor = Executors.newSingleThreadExecutor();
    /**
     * Stays "default" until the page calls setPageSpm; spm() returns it for tracking and
     * navigation.
     */
    protected String pageSpm = "default";
    protected String itemId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate creates mInstance first, so onException below already has an instance to
        // report.
        super.onCreate(savedInstanceState);
        VDWeex.getInstance().registerJSExceptionListener(this);
        WeexConfig.registerFetchConfigListener(this);
        // Must run before the blacklist checks, because the JS execution check needs bundleUrl.
        parseArguments();
        if (WeexBlackList.isInRenderBlackList()) {
            showFallbackPage();
            return;
        }
        if (WeexBlackList.isInJSExecutionBlackList(bundleUrl)) {
            showFallbackPage();
            return;
        }
        initWeex();
        // On an unsupported CPU no receivers are registered and nothing is rendered; onException
        // sends the error to onRenderFail.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            onException(mInstance, String.valueOf(WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT.getErrorCode()), "not support device");
        } else {
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadPage();
                }
            };
            // Both broadcasts only re-render the current bundleUrl with renderParams in the
            // existing instance.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloadReceiver, new IntentFilter("js_framework_reload"));
            debugRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reloadPage();
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(debugRefreshReceiver, new IntentFilter("DEBUG_INSTANCE_REFRESH"));
            initViews();
            if (!TextUtils.isEmpty(bundleUrl)) {
                renderBundle(bundleUrl);
            } else {
                // An empty bundleUrl, for example when no "wx-path" was found in the URL, goes to
                // the fallback page if the page is still alive.
                fallbackIfAlive();
            }
        }
        // Not reached when a blacklist check returns early above.
        WeexCleanupUtil.onPageCreated(this, bundleUrl);
    }

    @CallSuper
    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
        HashMap<String, String> customizeParams = new HashMap<>();
        customizeParams.put("id", itemId);
        // Each success restarts the white-screen check: earlier queued runs are removed and the
        // check runs once after its delay.
        WeexWT.commit(pageSpm, 3202, "RenderSuccess", bundleUrl, null, customizeParams);
        if (whiteScreenDetector != null && mainHandler != null) {
            mainHandler.removeCallbacks(whiteScreenDetector);
            mainHandler.postDelayed(whiteScreenDetector, whiteScreenDetector.getCheckDelay());
        }
    }

    @CallSuper
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // JS execution errors are skipped here because onJSException reports them and sends them
        // to onRenderFail itself.
        dismissLoading();
        HashMap<String, String> customizeParams = new HashMap<>();
        if (!TextUtils.isEmpty(msg)) {
            customizeParams.put("msg", msg);
            // itemId is attached only when there is a message, so a failure without a message is
            // reported with empty custom params.
            customizeParams.put("id", itemId);
        }
        if (!WXErrorCode.WX_ERR_JS_EXECUTE.getErrorCode().equals(errCode)) {
            WeexWT.commitRenderException(pageSpm, bundleUrl, errCode, customizeParams);
            onRenderFail(msg, false);
        }
    }

    @Override // PageInfoEvent
    public void setPageTitle(String newNavBarTitle) {
        updateTitle(newNavBarTitle);
    }

    @Override // PageInfoEvent
    public void setPageSpm(String spm) {
        pageSpm = spm;
        // Updates both the value that spm() returns and the page name sent with the instance's
        // tracking data.
        mInstance.addUserTrackParameter("pageName", spm);
    }

    @Override // PageInfoEvent
    public void setPageShareInfo(PageInfoModule.UrlShareInfo shareInfo) {
        updateShareInfo(shareInfo);
    }

    @Override // VDWeex.WeexJsExceptionListener
    public void onJSException(final WXJSExceptionInfo info) {
        // Posted to the main looper so the loading and error handling runs on the UI thread;
        // byListener=true makes every JS exception count toward the blacklist check, whatever its
        // message.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                onRenderFail(JSON.toJSONString(info), true);
                // The exception info is converted to a string map for reporting; a null result
                // becomes an empty map so itemId can still be added.
                HashMap<String, String> customizeParams = JSON.parseObject(JSON.toJSONString(info), HashMap.class);
                if (customizeParams == null) {
                    customizeParams = new HashMap<>();
                }
                customizeParams.put("id", itemId);
                WeexWT.commitJSException(pageSpm, bundleUrl, info.getErrCode(), customizeParams);
            }
        });
    }

    /**
     * @param navUrl 跳转地址 or {"title": "xxx", "path":"xxx"}
     */
    @Override // WeexNavEvent
    public void push(String navUrl) {
        // Does nothing once the page is no longer alive; a null navUrl is treated as "".
        if (WeexPageAliveUtil.isAlive(getContext())) {
            if (navUrl == null) {
                navUrl = "";
            }
            // A JSON-shaped string is turned into an H5 URL built from its title and path; a parse
            // error is caught, so no navigation happens.
            if (navUrl.startsWith("{") && navUrl.endsWith("}")) {
                try {
                    JSONObject navJson = JSONObject.parseObject(navUrl);
                    String navTitle = navJson.getObject("title", String.class);
                    String path = navJson.getObject("path", String.class);
                    String h5Url = WeexNavUtil.toUrl(navTitle, path);
                    WeexNavUtil.toUri(getContext(), h5Url, spm());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = Nav.from(getContext()).getIntent(Uri.parse(navUrl));
                // The jump is reported only when the resolved activity class is not on the ignore
                // list and the URL carries a spider_token (checked in reportH5Page).
                if (intent != null && intent.getComponent() != null) {
                    if (!VDWeex.getInstance().getWeexJumpIgnoreClzName().contains(intent.getComponent().getClassName())) {
                        reportH5Page(bundleUrl, navUrl);
                    }
                }
                // Navigation happens only when Nav resolves the URL to an intent.
                if (intent != null) {
                    WeexNavUtil.toUri(getContext(), navUrl, spm());
                }
            }
        }
    }

    @Override // WeexNavEvent
    public void pop() {
        if (WeexPageAliveUtil.isAlive(getContext())) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override // WeexNavEvent
    public void reload(String url) {
        // A fresh instance is created before bundleUrl changes, so the new bundle never renders
        // into the old instance.
        createWeexInstance();
        bundleUrl = url;
        reloadPage();
    }

    @Deprecated
    @Override // WeexNavEvent
    public void setNavBarTitle(String newNavBarTitle) {

    }

    @Deprecated
    @Override // WeexNavEvent
    public void setNavBarRightItem(String rightItem, JSCallback jsCallback) {

    }

    @Override
    public void onDestroy() {
        // The receivers may still be null if onCreate returned early, so each one is unregistered
        // only when set.
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (debugRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(debugRefreshReceiver);
            debugRefreshReceiver = null;
        }
        WeexConfig.unregisterFetchConfigListener(this);
        VDWeex.getInstance().unRegisterJSExceptionListener(this);
        if (whiteScreenDetector != null && mainHandler != null) {
            mainHandler.removeCallbacks(whiteScreenDetector);
        }
        WeexCleanupUtil.onPageDestroyed(bundleUrl);
        // shutdown still runs reports that are already queued but accepts no new ones.
        reportExecutor.shutdown();
        // super runs last, so the base class passes destroy to the instance only after this
        // cleanup.
        super.onDestroy();
    }

    protected abstract void initWeex();

    protected abstract void initViews();

    protected abstract void updateTitle(String title);

    protected abstract void updateShareInfo(PageInfoModule.UrlShareInfo shareInfo);

    protected abstract void showFallbackPage();

    @Override
    public String spm() {
        return pageSpm;
    }

    @Override
    public void onFetchSuccess() {
        // Only a page still waiting on a pending bundle reacts; a page that already has a resolved
        // URL ignores later config fetches.
        if (isPendingBundle()) {
            String weexBundleUrl = WeexConfig.getWeexBundleUrl(getWeexConfigPath());
            reload(weexBundleUrl);
            // 更新ut参数
            updatePageParams();
        }
    }

    @Override
    public void onFetchFail() {
        if (isPendingBundle()) {
            // A failed config fetch is handled like a render failure, with a message that does not
            // count toward the blacklist.
            onRenderFail("get weex config error", false);
        }
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments the page closes itself, and bundleUrl stays null.
            pop();
        } else {
            String wsUrl = arguments.getString("originUrl");
            // See parseWxUrl: index 0 is the part before wx-path and index 1 is the bundle name.
            String[] urls = parseWxUrl(wsUrl);
            this.bundleUrl = urls[1];
            this.urlPrefix = urls[0];
            mParams = Urls.getParams(wsUrl);
            if (TextUtils.isEmpty(bundleUrl)) {
                showFallbackPage();
            } else if (isPendingBundle()) {
                String weexConfigPath = getWeexConfigPath();
                bundleUrl = WeexConfig.getWeexBundleUrl(weexConfigPath);
                if (!isPendingBundle()) {
                    updatePageParams();
                }
            } else {
                updatePageParams();
            }
        }
    }

    private void renderBundle(String bundleUrl) {
        // The render is skipped if the activity is no longer alive.
        if (WeexPageAliveUtil.isAlive(getActivity())) {
            renderPageByOptions(bundleUrl, renderParams);
        }
    }

    private String getWeexConfigPath() {
        // Only called for pending bundles, whose value contains the 8-character "pending_", so the
        // substring cannot go out of range; for example "pending_shop" gives "/shop".
        return TextUtils.isEmpty(bundleUrl) ? "" : "/" + bundleUrl.substring(8, bundleUrl.length());
    }

    private void updatePageParams() {
        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
        if (!TextUtils.isEmpty(bundleUrl) && bundleUrl.contains("?")) {
            //url中已经带了参数
            try {
                Uri uri = Uri.parse(bundleUrl);
                Set<String> parameterNames = uri.getQueryParameterNames();
                // Query params from the bundle URL override keys of the same name that came from
                // originUrl.
                for (String paramName : parameterNames) {
                    mParams.put(paramName, uri.getQueryParameter(paramName));
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        if (mParams.containsKey("itemId")) {
            itemId = mParams.get("itemId");
        }
        mParams.put("url", bundleUrl);
        WDUT.updatePageProperties(mParams);
    }

    private boolean isPendingBundle() {
        return !TextUtils.isEmpty(bundleUrl) && bundleUrl.contains("pending_");
    }

    private void fallbackIfAlive() {
        if (WeexPageAliveUtil.isAlive(getActivity())) {
            showFallbackPage();
        }
    }

    private void onRenderFail(String msg, boolean byListener) {
        // Only failures during framework initialisation or instance creation, or any JS exception,
        // count toward the blacklist; other messages are only reported.
        if (!TextUtils.isEmpty(msg) && (msg.contains("initFramework") || msg.contains("createInstance fail") || byListener)) {
            if (WeexBlackList.isFailedToMany(bundleUrl, byListener)) {
                WeexBlackList.addSelfToBlackList();
            }
        }
        //上报渲染失败信息
        WeexWT.commit(pageSpm, 3203, "renderFailed", bundleUrl, msg, null);
        //删除缓存文件
        if (mInstance != null) {
            // The cached bundle is deleted so a retry does not reuse content that may have caused
            // the failure.
            mInstance.deleteCacheFile();
        }
        //打印错误toast
        ErrorToastUtil.showErrorToast(getContext(), msg);
        // Offline, the error view is shown every time; online, the first failure shows the error
        // view and marks failCount, and any later one switches to the fallback page.
        if (!NetworkUtils.hasNetWork(getActivity())) {
            showError();
        } else {
            if (hasFailed()) {
                showFallbackPage();
            } else {
                showError();
                failCount.set(1);
            }
        }
    }

    private String[] parseWxUrl(String url) {
        String[] ret = new String[3];
        try {
            final Uri uri = Uri.parse(url);
            final String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                final String[] items = query.split("&");
                for (String item : items) {
                    if (!TextUtils.isEmpty(item) && "wx-path".equals(item.split("=")[0])) {
                        // The cut is one character before "wx-path", so the '?' or '&' that
                        // precedes it is dropped from the prefix.
                        final String prefix = url.substring(0, url.indexOf("wx-path") - 1);
                        final String jsName = item.split("=")[1];
                        // showTitle defaults to "1" when the param is missing or empty.
                        final String showTitle = TextUtils.isEmpty(uri.getQueryParameter("showTitle")) ? "1" : uri.getQueryParameter("showTitle");
                        ret[0] = prefix;
                        ret[1] = jsName;
                        ret[2] = showTitle;
                        break;
                    }
                }
            } else {
                ret[0] = "";
                ret[1] = url;
            }
        } catch (Throwable tr) {
            // An exception, for example "wx-path" without a value, leaves the slots that were not
            // yet filled as null, so the caller sees an empty bundleUrl.
            tr.printStackTrace();
        }
        return ret;
    }

    //当前Weex页面的渲染是否已失败
    private boolean hasFailed() {
        // True after the first recorded render failure.
        return failCount != null && failCount.get() >= 1;
    }

    private void reportH5Page(String targetWeex, String h5Url) {
        try {
            Uri uri = Uri.parse(h5Url);
            String token = uri.getQueryParameter("spider_token");
            // URLs without a spider_token are not reported; if parsing throws, the report is still
            // submitted.
            if (TextUtils.isEmpty(token)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportExecutor.execute(new H5Report(targetWeex, h5Url, pageSpm));
    }

    @Override
    protected void renderPageByOptions(String wsUrl, Map<String, Object> options) {
        // The base render runs first, so the detector is bound to the container view of the
        // instance that was just used.
        super.renderPageByOptions(wsUrl, options);
        if (whiteScreenDetector != null && mainHandler != null) {
            // Removes the previous detector's pending check so it cannot fire against the view of
            // an older render.
            mainHandler.removeCallbacks(whiteScreenDetector);
        }
        whiteScreenDetector = new WhiteScreenDetector(mInstance.getContainerView(), new WhiteScreenDetector.WhiteScreenCallback() {
            @Override
            public void onWhiteCallBack() {
                HashMap<String, String> customizeParams = new HashMap<>();
                customizeParams.put("msg", WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg());
                customizeParams.put("id", itemId);
                WeexWT.commitRenderException(pageSpm, bundleUrl, WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorCode(), customizeParams);
                // A white screen is reported as its own render exception and then handled like any
                // other non-JS render failure.
                onRenderFail(WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg(), false);
            }
        });
    }

    protected void reloadPage() {
        // Uses the current instance as it is; reload(url) is the path that creates a new instance
        // first.
        renderPageByOptions(bundleUrl, renderParams);
    }

    protected void putRenderParam(String name, String value) {
        // Only affects renders started afterwards, because renderParams is read on each render.
        renderParams.put(name, value);
    }

    protected String getUrlPrefix() {
        return urlPrefix;
    }
}
