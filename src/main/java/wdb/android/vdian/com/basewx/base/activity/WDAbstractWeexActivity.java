/*
 * Base activity that owns one Weex instance for its lifetime and renders a page into a container
 * view. onCreate records the current tracked page name, builds a fresh instance with a cache
 * strategy, and registers the activity as its render listener. Lifecycle callbacks are then
 * forwarded to the instance while it exists. Subclasses must call setContainer before rendering
 * finishes, because onViewCreated attaches the rendered view there or reports CONTAINER_NULL.
 * renderPageByOptions is the non-deprecated path: it validates the URL, appends a wfr query
 * parameter, fills the inherited mParams with user and app details, and passes them as render
 * options.
 */
package wdb.android.vdian.com.basewx.base.activity;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.PageTrackable;
import com.jalnelix.login.WdLogin;

import java.util.HashMap;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.vdian.com.basewx.instance.WDWeexInstance;
import wdb.android.vdian.com.basewx.util.DisplayUtils;
import wdb.android.vdian.com.basewx.util.UrlValidator;
import wdb.android.vdian.com.basewx.util.ErrorToastUtil;

/**
 * Abstract base weex activity
 */
public abstract class WDAbstractWeexActivity extends UrlBaseActivity implements IWXRenderListener, PageTrackable {
    protected static final String TAG = "WDAbstractWeexActivity";

    protected ViewGroup mContainer;
    protected WDWeexInstance mInstance;
    protected String lastPageName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the instance is created. appendWfr later uses it as the fallback wfr value.
        lastPageName = WDUT.getCurPage();
        createWeexInstance();
        // Uses mInstance without a null check, so createWeexInstance must run first.
        mInstance.onActivityCreate();
    }

    protected final void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    protected final ViewGroup getContainer() {
        return mContainer;
    }

    /**
     * Detaches this activity as render listener before destroying the instance. Nulling the field
     * makes the lifecycle forwards below skip it.
     */
    protected void destoryWeexInstance() {
        if (mInstance != null) {
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    protected void createWeexInstance() {
        destoryWeexInstance();
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        mInstance = new WDWeexInstance(this);
        mInstance.setCacheStrategy(getWXCacheStrategy());
        mInstance.registerRenderListener(this);
    }

    /**
     * Defaults to 0. Subclasses override it, and the value is sent as the topPadding render
     * option.
     */
    protected int getStatusBarHeight() {
        return 0;
    }

    @Deprecated
    protected void renderPage(String url, String js) {
        renderPage(url, js, null);
    }

    @Deprecated
    protected void renderPage(String url, String js, String jsonInitData) {
        Map<String, Object> options = new HashMap<String, Object>();
        // The url argument becomes bundleUrl, while js is the template source passed to render.
        options.put("bundleUrl", url);
        mInstance.render(spm(), js, options, jsonInitData, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
    }

    @Deprecated
    protected void renderPageByURL(String url) {
        renderPageByURL(url, null);
    }

    @Deprecated
    protected void renderPageByURL(String url, String opt) {
        // In debug builds any URL is rendered. Otherwise an invalid URL is not rendered and is
        // reported through onException with INVALIDATE_URL.
        if (ErrorToastUtil.isDebug() || UrlValidator.isValidUrl(url)) {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("bundleUrl", url);
            mInstance.renderByUrl(spm(), url, options, opt, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
        } else {
            onException(mInstance, WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorCode(), WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorMsg());
        }
    }

    protected void renderPageByOptions(String url, Map<String, Object> options) {
        if (ErrorToastUtil.isDebug() || UrlValidator.isValidUrl(url)) {
            url = appendWfr(url);
            // A null options map is replaced, so callers may pass null. A map the caller supplies
            // is changed in place.
            if (options == null) {
                options = new HashMap<>(1);
            }
            //添加params
            if (null == mParams) {
                mParams = new ArrayMap<>();
            }
            String userId = WdLogin.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                mParams.put("userId", userId);
            }
            mParams.put("platform", "android");

            String versionName = Globals.getVersionName();
            mParams.put("version", versionName);
            KDEntity entity = KDEntityHelper.getKDEntity(this);
            if (entity != null && !TextUtils.isEmpty(entity.cuid)) {
                mParams.put("cuid", entity.cuid);
            }
            options.put("params", mParams);
            options.put("netEnv", envToString(EnvController.getInstance().getCurrentEnv()));
            options.put("topPadding", getStatusBarHeight());
            // A bundleUrl the caller set takes precedence; otherwise the wfr-appended url is used.
            if (!options.containsKey("bundleUrl")) {
                options.put("bundleUrl", url);
            }
            mInstance.addUserTrackParameter("pageUrl", url);
            mInstance.renderByUrl(spm(), url, options, null, DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
        } else {
            onException(mInstance, WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorCode(), WeexExtensionErrorCode.INVALIDATE_URL.getDegradErrorMsg());
        }
    }

    private String appendWfr(String url) {
        // A fragment is split off and appended again after the wfr step so that the parameter goes
        // before it. For example, "a.js?x=1#top" with wfr V becomes "a.js?x=1&wfr=V#top".
        int hash = url == null ? -1 : url.indexOf('#');
        if (hash >= 0) {
            return appendWfr(url.substring(0, hash)) + url.substring(hash);
        }
        try {
            // A wfr value in mParams wins: "a.js" becomes "a.js?wfr=V", while a URL that already
            // has a non-empty wfr is left unchanged.
            if (mParams != null && mParams.containsKey("wfr")) {
                Uri uri = Uri.parse(url);
                if (uri.getQuery() == null) {
                    url += "?wfr=" + mParams.get("wfr");
                } else {
                    if (TextUtils.isEmpty(uri.getQueryParameter("wfr"))) {
                        url += "&wfr=" + mParams.get("wfr");
                    }
                }
            } else {
                // With no wfr in mParams and no previous page name, there is nothing to append.
                if (TextUtils.isEmpty(lastPageName)) {
                    return url;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return url;
        }
        // fall back to the previous page name while the url still has no usable wfr
        try {
            // This second pass adds lastPageName only if the URL still lacks a non-empty wfr. For
            // example, "a.js?x=1" with previous page "home" becomes "a.js?x=1&wfr=home". A wfr
            // added by the first pass is non-empty, so nothing is added twice.
            Uri uri = Uri.parse(url);
            if (uri.getQuery() == null) {
                url += "?wfr=" + lastPageName;
            } else {
                if (TextUtils.isEmpty(uri.getQueryParameter("wfr"))) {
                    url += "&wfr=" + lastPageName;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return url;
    }

    /**
     * Do not rewrite this method unless force using certain cache strategy
     */
    protected WDWeexInstance.WXCacheStrategy getWXCacheStrategy() {
        // Debug builds skip caching with STRATEGY_NONE; all other builds use STRATEGY_COMMON.
        if (ErrorToastUtil.isDebug()) {
            return WDWeexInstance.WXCacheStrategy.STRATEGY_NONE;
        }
        return WDWeexInstance.WXCacheStrategy.STRATEGY_COMMON;
    }

    private String envToString(EnvController.Env env) {
        // Any value other than Daily or Pre, including null, maps to "online".
        return (env == EnvController.Env.Daily ? "daily" : (env == EnvController.Env.Pre ? "pre" : "online"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null check needed because destoryWeexInstance can clear mInstance at any time.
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
        // Clearing the container first makes a re-render replace the previous view instead of
        // stacking on top of it.
        if (mContainer != null) {
            mContainer.removeAllViews();
            //add the view to ui
            mContainer.addView(view);
        } else {
            onException(mInstance, WeexExtensionErrorCode.CONTAINER_NULL.getDegradErrorCode(), WeexExtensionErrorCode.CONTAINER_NULL.getDegradErrorMsg());
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }
}
