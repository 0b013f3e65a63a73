/*
 * Hosts one Weex page in a fragment: it owns a single WDWeexInstance, passes the fragment
 * lifecycle on to it, builds the render options and shared page params, and places the rendered
 * view in a container. onAttach runs before onCreate, so the intent's URI params are already in
 * mParams when onCreate creates the instance. A render goes from renderPage(url, params) to
 * renderPageByOptions, which checks the URL (skipped in debug mode), appends wfr, fills in params,
 * topPadding, netEnv and bundleUrl, then calls renderByUrl. The instance reports back through the
 * IWXRenderListener methods, and onViewCreated swaps the view into mContainer. A subclass must
 * call setContainer or initContainer before the view is created, otherwise a CONTAINER_NULL
 * exception is raised.
 */
package wdb.android.jalnelix.com.basewx.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.fenvolin.util.Urls;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.login.WdLogin;

import java.util.HashMap;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.vdian.com.basewx.instance.WDWeexInstance;
import wdb.android.jalnelix.com.basewx.util.DisplayUtils;
import wdb.android.jalnelix.com.basewx.util.UrlValidator;
import wdb.android.jalnelix.com.basewx.util.ErrorToastUtil;

public abstract class AbstractWeexFragment extends AppLifecycleFragment implements IWXRenderListener {

    /**
     * Current instance: createWeexInstance replaces it and destoryWeexInstance sets it to null, so
     * the lifecycle callbacks check it for null before use.
     */
    protected WDWeexInstance mInstance;

    /**
     * The same instance as mInstance, under the name the older pages read.
     */
    protected WDWeexInstance weexInstance;

    /**
     * Options every render of {@link #renderPage(String, Map)} passes to the page.
     */
    protected final Map<String, Object> renderOptions = new HashMap<>();

    /**
     * Receives the rendered root view in onViewCreated; it stays null until a subclass sets it.
     */
    protected ViewGroup mContainer;

    /**
     * Starts as the query params of the launching intent's URI; each renderPageByOptions adds
     * userId, platform, version and cuid and sends this same map as the "params" option, so keys
     * build up across renders.
     */
    protected ArrayMap<String, String> mParams;

    /**
     * Comes from the "wfr" argument; appendWfr adds it to every validated render URL, and while it
     * is empty URLs pass through unchanged.
     */
    private CharSequence lastPageName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "wfr" argument lastPageName stays null and appendWfr leaves URLs as they are.
        if (getArguments() != null && getArguments().containsKey("wfr")) {
            lastPageName = getArguments().getString("wfr");
        }
        createWeexInstance();
        // Safe without a null check because createWeexInstance has just assigned mInstance.
        mInstance.onActivityCreate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 初始化通用参数
        Intent intent = activity.getIntent();
        initParam(intent);
    }

    protected void initParam(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Replaces mParams with the params parsed from the whole data URI; when there is
                // no intent or no data URI, mParams keeps its earlier value.
                mParams = Urls.getParams(data.toString());
            }
        }
    }

    protected final void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    protected void initContainer(ViewGroup container) {
        setContainer(container);
    }

    protected final ViewGroup getContainer() {
        return mContainer;
    }

    protected void createWeexInstance() {
        // Destroying the old instance first means only one instance at a time holds this fragment
        // as its render listener.
        destoryWeexInstance();
        mInstance = new WDWeexInstance(getActivity());
        // The cache strategy is fixed when the instance is created, so a change in debug mode only
        // affects instances created later.
        mInstance.setCacheStrategy(getWXCacheStrategy());
        mInstance.registerRenderListener(this);
        weexInstance = mInstance;
    }

    /**
     * Sent as the "topPadding" render option; subclasses override it to reserve space at the top
     * of the page.
     */
    protected int getStatusBarHeight() {
        return 0;
    }

    protected void destoryWeexInstance() {
        if (mInstance != null) {
            // This fragment is removed as listener before the instance is destroyed, so it does
            // not stay registered on a dead instance.
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
            weexInstance = null;
        }
    }

    @Deprecated
    protected void renderPage(String wsUrl, String originUrl) {
        renderPage(wsUrl, originUrl, null);
    }

    @Deprecated
    protected void renderPage(String wsUrl, String originUrl, String jsBundleString) {
        // Legacy path: only bundleUrl is set, and a non-null jsBundleString is rendered inline
        // instead of being fetched from wsUrl.
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", originUrl);
        mInstance.render(spm(), wsUrl, options, jsBundleString,
                DisplayUtils.getDisplayWidth((AppCompatActivity) getActivity()),
                DisplayUtils.getDisplayHeight((AppCompatActivity) getActivity()),
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Deprecated
    protected void renderPageByURL(String wsUrl) {
        renderPageByURL(wsUrl, null);
    }

    @Deprecated
    protected void renderPageByURL(String wsUrl, String jsBundleString) {
        // Debug mode skips URL validation; an invalid URL is not rendered and goes to onException
        // with the INVALIDATE_URL code.
        if (ErrorToastUtil.isDebugMode() || UrlValidator.isValidUrl(wsUrl)) {
            Map<String, Object> options = new HashMap<>();
            options.put("bundleUrl", wsUrl);
            mInstance.renderByUrl(spm(), wsUrl, options, jsBundleString,
                    DisplayUtils.getDisplayWidth((AppCompatActivity) getActivity()),
                    DisplayUtils.getDisplayHeight((AppCompatActivity) getActivity()),
                    WXRenderStrategy.APPEND_ASYNC);
        } else {
            onException(mInstance, WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorCode(), WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorMsg());
        }
    }

    /**
     * Renders the page at url with renderOptions and params (which win); an instance released
     * after a failure is made anew first.
     */
    protected void renderPage(String url, Map<String, Object> params) {
        // Also covers an instance released after a failure, so callers never render into a
        // destroyed instance.
        if (mInstance == null || mInstance.isDestroy()) {
            createWeexInstance();
        }
        // Caller params override defaults: renderOptions {a:1, b:2} merged with params {b:3} gives
        // {a:1, b:3}; renderPageByOptions then overwrites params, topPadding and netEnv in any
        // case.
        Map<String, Object> options = new HashMap<>(renderOptions);
        if (params != null) {
            options.putAll(params);
        }
        renderPageByOptions(url, options);
    }

    protected void renderPageByOptions(String wsUrl, Map<String, Object> options) {
        if (ErrorToastUtil.isDebugMode() || UrlValidator.isValidUrl(wsUrl)) {
            // wfr is appended before bundleUrl gets its default, so that default and the pageUrl
            // tracking value both carry wfr.
            wsUrl = appendWfr(wsUrl);
            if (options == null) {
                options = new HashMap<>();
            }
            final String userId = WdLogin.getInstance().getUserId();
            if (mParams == null) {
                mParams = new ArrayMap<>();
            }
            // userId is added only for a logged-in user; platform and version are always written.
            if (!TextUtils.isEmpty(userId)) {
                mParams.put("userId", userId);
            }
            mParams.put("platform", "android");
            final String version = Globals.getVersionName();
            mParams.put("version", version);
            //cuid（设备唯一标识）
            KDEntity kdEntity = KDEntityHelper.getKDEntity(getContext());
            if (kdEntity != null && !TextUtils.isEmpty(kdEntity.cuid)) {
                mParams.put("cuid", kdEntity.cuid);
            }
            // The map itself is placed in the options, not a copy.
            options.put("params", mParams);
            options.put("topPadding", getStatusBarHeight());
            options.put("netEnv", envToString(EnvController.getInstance().getCurrentEnv()));
            // A bundleUrl supplied by the caller is kept; only a missing one defaults to the final
            // render URL.
            if (!options.containsKey("bundleUrl")) {
                options.put("bundleUrl", wsUrl);
            }
            // A page whose instance was destroyed (on its error view) renders into a new one.
            if (mInstance == null) {
                createWeexInstance();
            }
            mInstance.addUserTrackParameter("pageUrl", wsUrl);
            // The null bundle string makes the instance load from wsUrl; the size comes from the
            // display, and the casts require the host activity to be an AppCompatActivity.
            mInstance.renderByUrl(spm(), wsUrl, options, null, DisplayUtils.getDisplayWidth((AppCompatActivity) getActivity()),
                    DisplayUtils.getDisplayHeight((AppCompatActivity) getActivity()), WXRenderStrategy.APPEND_ASYNC);
        } else {
            onException(mInstance, WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorCode(), WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorMsg());
        }
    }

    protected WDWeexInstance.WXCacheStrategy getWXCacheStrategy() {
        // Debug mode uses STRATEGY_NONE; every other build uses STRATEGY_COMMON.
        if (ErrorToastUtil.isDebugMode()) {
            return WDWeexInstance.WXCacheStrategy.STRATEGY_NONE;
        }
        return WDWeexInstance.WXCacheStrategy.STRATEGY_COMMON;
    }

    private String envToString(EnvController.Env env) {
        // Daily maps to "daily", Pre to "pre", and any other value, null included, to "online".
        if (env == EnvController.Env.Daily) {
            return "daily";
        } else if (env == EnvController.Env.Pre) {
            return "pre";
        } else {
            return "online";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle callback is passed on only while an instance exists, because
        // destoryWeexInstance can leave mInstance null.
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
    }


    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mContainer != null) {
            // Old content is cleared first, so a re-render replaces the previous view instead of
            // stacking a second one.
            mContainer.removeAllViews();
            mContainer.addView(view);
        } else {
            // Without a container the view has nowhere to go, so the failure is reported through
            // the same onException path as render errors.
            onException(mInstance, WeexExtensionErrorCode.CONTAINER_NULL.getDegradErrorCode(), WeexExtensionErrorCode.CONTAINER_NULL.getDegradErrorMsg());
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    private String appendWfr(String wsUrl) {
        try {
            if (!TextUtils.isEmpty(lastPageName)) {
                Uri uri = Uri.parse(wsUrl);
                // The split is at the first '#', so the new query part goes before the fragment
                // and not after it.
                int hash = wsUrl.indexOf('#');
                String base = hash >= 0 ? wsUrl.substring(0, hash) : wsUrl;
                String fragment = hash >= 0 ? wsUrl.substring(hash) : "";
                if (uri.getQuery() == null) {
                    wsUrl = base + "?" + "wfr" + "=" + lastPageName + fragment;
                } else if (TextUtils.isEmpty(uri.getQueryParameter("wfr"))) {
                    wsUrl = base + "&" + "wfr" + "=" + lastPageName + fragment;
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return wsUrl;
    }

}
