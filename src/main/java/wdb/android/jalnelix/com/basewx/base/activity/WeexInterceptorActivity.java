/*
 * Decides whether a Weex page may render: it downgrades pages on the render or JS-execution
 * blacklist and otherwise renders the bundle path taken from the launch URL. The launch intent is
 * parsed in setupData into a Weex path and a downgrade URL. A path marked pending waits for the
 * config fetch callbacks before it can render. Errors from the SDK, JS exceptions and the
 * white-screen detector all end in processException, which shows an error once and downgrades on
 * the next failure while the network is up. Subclasses supply onCreate, onRequest and onDowngrade,
 * and navigation and page-info module events arrive through the implemented interfaces.
 */
package wdb.android.jalnelix.com.basewx.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import wdb.android.vdian.com.basewx.VDWeex;
import wdb.android.vdian.com.basewx.base.activity.WDAbstractWeexActivity;
import wdb.android.jalnelix.com.basewx.blacklist.WeexBlackList;
import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.jalnelix.com.basewx.extension.module.NavModule;
import wdb.android.jalnelix.com.basewx.extension.module.PageInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;
import wdb.android.vdian.com.basewx.extension.so.VDWeexSOLoader;
import wdb.android.vdian.com.basewx.monitor.WeexWT;
import wdb.android.jalnelix.com.basewx.util.ErrorToastUtil;
import wdb.android.jalnelix.com.basewx.util.H5Report;
import wdb.android.jalnelix.com.basewx.util.WeexCleanupUtil;
import wdb.android.jalnelix.com.basewx.util.WeexConfig;
import wdb.android.jalnelix.com.basewx.util.WeexNavUtil;
import wdb.android.jalnelix.com.basewx.util.WeexPageAliveUtil;
import wdb.android.jalnelix.com.basewx.util.WhiteScreenDetector;

public abstract class WeexInterceptorActivity extends WDAbstractWeexActivity implements VDWeex.WeexJsExceptionListener,
        NavModule.WeexNavEvent, PageInfoModule.PageInfoEvent, WXLoadingModule.WXLoadingEvent,
        WeexConfig.FetchWeexConfigListener {

    /**
     * Weex bundle path from the "wx-path" query parameter, or the whole URL when it has no query;
     * it may hold a "pending_" placeholder until config resolves it.
     */
    protected String wxPath;
    /**
     * Part of the launch URL before the "wx-path" parameter, "" when the URL has no query, and
     * null when a query exists but has no "wx-path" key.
     */
    protected String downgradeUrl;

    protected String itemId;

    private HashMap<String, Object> renderOptions = new HashMap<>();
    private BroadcastReceiver mReloadReceiver;
    private BroadcastReceiver mDebugReceiver;
    /**
     * Bound to the main looper, so work posted here from callbacks runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only ever set to 1 here and never reset, so once one failure has been counted with the
     * network up, any later failure downgrades.
     */
    private AtomicInteger retryTime = new AtomicInteger(0);

    private WhiteScreenDetector wxWhiteScreenTask;//白屏检测监听

    protected String spm = "vd_weex_default";

    /**
     * Single worker thread, so H5 reports run off the UI thread one at a time in submission order.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    static {
        // Runs once per class load; the native library is loaded here only when VDWeexSOLoader did
        // not already report success.
        try {
            if (!VDWeexSOLoader.loadSuccess) {

                ReLinker.loadLibrary(Globals.getApplication(), "weexjsc");

                // Framework init is posted to the bridge thread and runs after the library load
                // above, so it needs the native code to be in place.
                WXBridgeManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        WXSDKManager.getInstance().initScriptsFramework("");
                    }
                });

                WeexWT.commit("WeexAndroid", 3204, "loadSo", "success", "", null);

            }
        } catch (Throwable throwable) {
            // Catching Throwable keeps a link or load error from failing class initialisation; the
            // failure is reported as monitor event 3204 with its message.
            throwable.printStackTrace();

            WeexWT.commit("WeexAndroid", 3204, "loadSo", "failed", throwable.getMessage(), null);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listeners go in before any rendering starts so that early JS errors and config results
        // are not missed; both are removed in onDestroy.
        VDWeex.getInstance().registerJSExceptionListener(this);
        WeexConfig.registerFetchConfigListener(this);

        //提取数据
        setupData();

        // setupData must run first, because the JS-execution blacklist check needs the wxPath it
        // sets.
        if (WeexBlackList.isInRenderBlackList()) {//判断是否是渲染黑名单
            onDowngrade();
        } else if (WeexBlackList.isInJSExecutionBlackList(wxPath)) {//JS执行黑名单
            onDowngrade();
        } else {
            // The subclass hook runs before any render, so a subclass can call addRenderOptions
            // here and those options are used by the first render.
            onCreate();

            if (!WXSoInstallMgrSdk.isCPUSupport()) {
                // Unsupported CPUs go through the normal exception path, so they get the same
                // error, retry and downgrade handling as render failures.
                onException(mInstance, String.valueOf(WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT.getErrorCode()), "not support device");
            } else {
                // Both receivers call reloadPage, which does nothing while the path is still
                // pending.
                mReloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reloadPage();
                    }
                };

                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(mReloadReceiver, new IntentFilter("js_framework_reload"));

                mDebugReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reloadPage();
                    }
                };

                LocalBroadcastManager.getInstance(this)
                        .registerReceiver(mDebugReceiver, new IntentFilter("DEBUG_INSTANCE_REFRESH"));

                if (!TextUtils.isEmpty(wxPath)) {
                    onRequest();
                    // A pending path is not rendered now; rendering waits for onFetchSuccess to
                    // turn it into a real bundle URL.
                    if (!isPending()) {
                        onGetPathSuccess(wxPath);
                    }
                } else {
                    onGetPathFail();
                }
            }

            // Runs in every branch that was not blacklisted, even when the CPU is unsupported; it
            // is paired with WeexCleanupUtil.cleanup in onDestroy.
            WeexCleanupUtil.onPageCreate(this, getWxPath());
        }
    }

    @Override
    public void push(String uri) {

        if (!WeexPageAliveUtil.isAlive(this)) {
            return;
        }

        if (uri == null) {
            uri = "";
        }

        // Input shaped like a JSON object carries a title and path that WeexNavUtil turns into a
        // URL; parse errors are only printed, and nothing navigates.
        if (uri.startsWith("{") && uri.endsWith("}")) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(uri);

                String title = jsonObject.getObject("title", String.class);
                String path = jsonObject.getObject("path", String.class);

                WeexNavUtil.toUri(this, WeexNavUtil.toUrl(title, path), spm());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = Nav.from(this).getIntent(Uri.parse(uri));

            // The jump is reported only when Nav resolves to a component whose class is not on the
            // ignore list, and sendH5Report further requires a spider_token.
            if (intent != null && intent.getComponent() != null) {
                if (!VDWeex.getInstance().getWeexJumpIgnoreClzName().contains(intent.getComponent().getClassName())) {
                    //页面push的时候上报页面跳转信息
                    sendH5Report(wxPath, uri, spm);
                }
            }

            // Navigation happens only when Nav can resolve an intent for the URI.
            if (intent != null) {
                WeexNavUtil.toUri(this, uri, spm());
            }

        }
    }

    @Override
    public void pop() {
        if (!WeexPageAliveUtil.isAlive(this)) {
            return;
        }
        finish();
    }

    @Override
    public void reload(String url) {
        // The instance is recreated before the path changes, so the render in reloadPage uses a
        // fresh instance.
        createWeexInstance();

        wxPath = url;
        // If the new URL still contains "pending_", this renders nothing.
        reloadPage();
    }

    @Override
    @Deprecated
    public void setNavBarTitle(String title) {
        //无需做任何操作
    }

    @Override
    @Deprecated
    public void setNavBarRightItem(String title, JSCallback eventCallback) {
        //无需做任何操作
    }

    @Override
    public void setPageTitle(String title) {
        onGetPageTitle(title);
    }

    @Override
    public void setPageSpm(String aSpm) {
        this.spm = aSpm;
        setPageName(this.spm);
        // Requires mInstance to exist, so this only works after the superclass has created the
        // instance.
        mInstance.addUserTrackParameter("pageName", spm);
    }

    @Override
    public void setPageShareInfo(PageInfoModule.UrlShareInfo shareInfo) {
        onGetPageShareInfo(shareInfo);
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered only if it was registered, which happens only on the
        // CPU-supported path in onCreate.
        if (null != mReloadReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }

        if (null != mDebugReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDebugReceiver);
            mDebugReceiver = null;
        }

        WeexConfig.unregisterFetchConfigListener(this);
        VDWeex.getInstance().unRegisterJSExceptionListener(this);

        // Removes a scheduled white-screen check so that it cannot fire after the page is gone.
        if (null != wxWhiteScreenTask && null != mHandler) {
            mHandler.removeCallbacks(wxWhiteScreenTask);
        }

        WeexCleanupUtil.cleanup(getWxPath());

        // Reports already queued still run, but any new submission after this is rejected by the
        // executor.
        threadPool.shutdown();

        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("id", this.itemId);
        WeexWT.commit(spm, 3202, "RenderSuccess", this.getWxPath(), null, properties);

        // Each render success restarts the white-screen timer, so at most one check is pending and
        // it counts from the latest render.
        if (null != wxWhiteScreenTask && null != mHandler) {
            mHandler.removeCallbacks(wxWhiteScreenTask);
            mHandler.postDelayed(wxWhiteScreenTask, wxWhiteScreenTask.getTimeout());
        }
    }

    @Override
    @CallSuper
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        dismissLoading();
        HashMap<String, String> attrMap = new HashMap<>();
        // The "id" attribute is attached only when there is a message.
        if (!TextUtils.isEmpty(msg)) {
            attrMap.put("msg", msg);
            attrMap.put("id", this.itemId);
        }

        // Errors with the JS-execute code are neither reported nor processed here; JS errors reach
        // processException through onJSException instead.
        if (!WXErrorCode.WX_ERR_JS_EXECUTE.getErrorCode().equals(errCode)) {
            WeexWT.commitRenderException(spm, this.getWxPath(), errCode, attrMap);
            processException(msg, false);
        }
    }

    @Override
    @CallSuper
    public void onJSException(final WXJSExceptionInfo exception) {
        // Posted to the main-thread handler, so dismissing the loader, the toast and the error
        // view all run on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                WeexInterceptorActivity.this.processException(JSON.toJSONString(exception), true);
                // The same JSON form of the exception is used as the message and as the report
                // attributes; a null parse result becomes an empty map so "id" can still be added.
                HashMap<String, String> attrMap = JSON.parseObject(JSON.toJSONString(exception), HashMap.class);
                if (null == attrMap) {
                    attrMap = new HashMap<>();
                }
                attrMap.put("id", itemId);
                WeexWT.commitJSException(spm, WeexInterceptorActivity.this.getWxPath(), exception.getErrCode(), attrMap);
            }
        });
    }

    public String getWxPath() {
        return wxPath;
    }

    @Override
    public String spm() {
        return this.spm;
    }

    protected abstract void onCreate();

    protected abstract void onRequest();

    protected abstract void onDowngrade();

    protected abstract void onGetPageTitle(String s);

    protected abstract void onGetPageShareInfo(PageInfoModule.UrlShareInfo urlShareInfo);

    @Override
    public void onFetchSuccess() {
        // Only a page still waiting on a pending path reacts; its real bundle URL is rendered
        // through reload, and parameters are then taken from the new path.
        if (isPending()) {
            reload(WeexConfig.getWeexBundleUrl(getPagePathInPending()));
            extractParamFromBundle();
        }
    }

    @Override
    public void onFetchFail() {
        if (isPending()) {
            // Handled like a render failure, so it goes through the retry and downgrade policy.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    processException("get weex config error", false);
                }
            });
        }
    }

    private void setupData() {
        if (null == mParams) {
            mParams = new ArrayMap<>();
        }

        Intent intent = getIntent();

        if (null == intent) {
            finish();
            return;
        }

        // URL source in order of preference: the "originUrl" extra, then the "pageKey" parameter
        // expanded by WeexConfig, then the intent data.
        String url = intent.getStringExtra("originUrl");

        if (TextUtils.isEmpty(url)) {
            if (mParams.containsKey("pageKey")) {
                String originUrl = WeexConfig.getTotalUrl("/" + mParams.get("pageKey"));
                url = originUrl;
            } else {
                url = intent.getDataString();
            }
        }

        String[] array = extractWeexUrl(url);
        this.wxPath = array[1];
        this.downgradeUrl = array[0];

        // The map is replaced by the launch URL's parameters, so anything put in it earlier,
        // including what the pageKey lookup read, is discarded.
        mParams = Urls.getParams(url);

        if (TextUtils.isEmpty(this.wxPath)) {
            onDowngrade();
        } else {
            // Tries to resolve the placeholder at once from config already held; if the result is
            // still pending, extraction waits for onFetchSuccess.
            if (isPending()) {//走reload流程
                wxPath = WeexConfig.getWeexBundleUrl(getPagePathInPending());

                if (!isPending()) {
                    extractParamFromBundle();
                }
            } else {
                extractParamFromBundle();
            }
        }
    }

    private String getPagePathInPending() {
        if (TextUtils.isEmpty(this.wxPath)) {
            return "";
        }

        // Drops the first eight characters, the length of "pending_", so "pending_shop/detail"
        // becomes "/shop/detail".
        return "/" + this.wxPath.substring(8, this.wxPath.length());
    }

    /**
     * 提取参数，将参数传给weex引擎
     */
    private void extractParamFromBundle() {

        if (null == mParams) {
            mParams = new ArrayMap<>();
        }

        // Query parameters of the bundle path go into mParams, replacing values with the same key
        // taken from the launch URL.
        if (!TextUtils.isEmpty(this.wxPath) && this.wxPath.contains("?")) {
            try {
                Uri itemUri = Uri.parse(wxPath);
                Set<String> keyCollections = itemUri.getQueryParameterNames();
                Iterator<String> iterator = keyCollections.iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    mParams.put(key, itemUri.getQueryParameter(key));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (mParams.containsKey("itemId")) {
            this.itemId = mParams.get("itemId");
        }

        // Set after the query values, so a query key named "url" is replaced by the full bundle
        // path.
        mParams.put("url", wxPath);

        try {
            //增加外面传进来的参数
            Bundle bundle = getIntent().getExtras();
            Set<String> set = bundle.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                final String next = iterator.next();
                Object object = bundle.get(next);
                if (object instanceof String) {
                    mParams.put(next, (String) object);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        WDUT.updatePageProperties(mParams);//支持上报参数
    }

    private boolean isPending() {
        return !TextUtils.isEmpty(wxPath) && wxPath.contains("pending_");
    }

    private void onGetPathSuccess(String pagePath) {
        if (WeexPageAliveUtil.isAlive(this)) {
            renderPageByOptions(pagePath, renderOptions);
        }
    }

    private void onGetPathFail() {
        if (WeexPageAliveUtil.isAlive(this)) {
            onDowngrade();
        }
    }

    private void processException(String msg, boolean isJsException) {
        // Only framework-init and create-instance failures, or any JS exception, count toward the
        // blacklist, and WeexBlackList decides when there have been too many.
        if (!TextUtils.isEmpty(msg) && (msg.contains("initFramework") || msg.contains("createInstance fail") || isJsException)) {
            if (WeexBlackList.isFailedToMany(wxPath, isJsException)) {
                WeexBlackList.addSelfToBlackList();
            }
        }

        WeexWT.commit(spm, 3203, "renderFailed", wxPath, msg, null);


        // Deleting the cache file means the next load does not reuse a bundle that may be bad.
        if (null != mInstance) {
            mInstance.deleteCacheFile();
        }
        ErrorToastUtil.showToast(this, msg);

        // Without a network the error view always shows and no retry is counted. With a network,
        // the first failure shows the error and sets the counter, and the second downgrades.
        if (!NetworkUtils.hasNetWork(this)) {
            showError();
        } else {
            if (retryAlready()) {
                onDowngrade();
            } else {
                showError();
                retryTime.set(1);
            }
        }
    }

    /**
     * @return [0] -> 降级的h5地址；[1] -> weex地址；[2] -> 是否显示title
     */
    private String[] extractWeexUrl(String url) {
        String[] array = new String[3];
        try {
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();//?后面的字符串

            if (!TextUtils.isEmpty(query)) {
                String[] param = query.split("&");
                for (String target : param) {
                    // Matches the key exactly, so "wx-pathX=1" is ignored. For
                    // "page?a=1&wx-path=x", index of "wx-path" minus one drops the "&", giving
                    // [0]="page?a=1", [1]="x" and [2]="1" because showTitle is absent.
                    if (!TextUtils.isEmpty(target) && "wx-path".equals(target.split("=")[0])) {
                        array[0] = url.substring(0, url.indexOf("wx-path") - 1);
                        array[1] = uri.getQueryParameter("wx-path");
                        array[2] = TextUtils.isEmpty(uri.getQueryParameter("showTitle")) ? "1" : uri.getQueryParameter("showTitle");
                        break;
                    }
                }
            } else {
                // Without a query the whole URL is the bundle path and there is no downgrade URL.
                array[0] = "";
                array[1] = url;
            }
        } catch (Throwable e) {
            // A parse failure leaves every slot null, so wxPath is empty and setupData downgrades.
            e.printStackTrace();
        }

        return array;
    }

    private boolean retryAlready() {
        return null != retryTime && retryTime.get() >= 1;
    }

    private void sendH5Report(String from, String to, String spm) {
        try {
            Uri uri = Uri.parse(to);
            String spiderToken = uri.getQueryParameter("spider_token");
            // Only jumps whose target carries a spider_token are reported. If parsing throws, the
            // check is skipped and the report is still queued.
            if (TextUtils.isEmpty(spiderToken)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        threadPool.execute(new H5Report(from, to, spm));
    }

    @Override
    protected void renderPageByOptions(String pagePath, Map<String, Object> options) {
        super.renderPageByOptions(pagePath, options);

        // Cancels the check tied to the previous render before a new detector replaces it.
        if (null != wxWhiteScreenTask && null != mHandler) {
            mHandler.removeCallbacks(wxWhiteScreenTask);
        }

        /**
         * 创建并初始化wx白屏检测
         */
        wxWhiteScreenTask = new WhiteScreenDetector(mInstance.getContainerView(), new WhiteScreenDetector.WhiteScreenCallback() {
            // The detector is only created here; its timer starts in onRenderSuccess. A detected
            // white screen is reported and then goes through the normal failure path.
            @Override
            public void onWhiteCallBack() {
                HashMap<String, String> attrMap = new HashMap<>();
                attrMap.put("msg", WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg());
                attrMap.put("id", itemId);

                WeexWT.commitRenderException(spm, WeexInterceptorActivity.this.getWxPath(), WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorCode(), attrMap);

                processException(WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg(), false);
            }
        });
    }

    /**
     * Re-renders the current path with the stored options; it does nothing while the path is still
     * pending.
     */
    protected void reloadPage() {
        if (!isPending()) {
            renderPageByOptions(wxPath, renderOptions);
        }
    }

    /**
     * Options are read on each render, so values added later apply to the next render or reload.
     */
    protected void addRenderOptions(String key, String value) {
        renderOptions.put(key, value);
    }

    protected String getDowngradeUrl() {
        return downgradeUrl;
    }
}
