/*
 * Abstract Weex fragment that decides how a shop page is shown. onCreate copies the shopId and
 * wx-path arguments into mParams, then either renders a given wx-path at once or asks a
 * ShopTemplateLoader for the shop's template, with this fragment as its callback. onTemplateLoaded
 * renders a usable template, and anything else falls back to the H5 shop page. Two local
 * broadcasts trigger reload, and onDestroy unregisters them and cancels any pending loader.
 * Subclasses supply tracking parameters and the loading indicator.
 */
package com.fenvolin.qualator.buyer.fragment.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.fenvolin.common.UrlParamUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import wdb.android.jalnelix.com.basewx.base.fragment.AbstractWeexFragment;
import wdb.android.jalnelix.com.basewx.util.ActivityUtil;
import wdb.android.jalnelix.com.basewx.vap.TemplateInfo;

public abstract class InterceptorFragment extends AbstractWeexFragment implements ShopTemplateLoader.Callback {

    protected abstract void addTrackParams();

    protected abstract void showLoading();

    protected abstract void hideLoadingDelayed();

    protected String shopId;
    protected String wxPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
        // getArguments() must be non-null here; a missing key stores null, and the checks below
        // then leave shopId or wxPath null.
        mParams.put("shopId", getArguments().getString("shopId"));
        mParams.put("wx-path", getArguments().getString("wx-path"));

        if (mParams.get("shopId") != null) {
            shopId = mParams.get("shopId").toString();
        }
        if (mParams.get("wx-path") != null) {
            wxPath = mParams.get("wx-path").toString();
        }

        addTrackParams();

        // On an unsupported CPU no receivers are registered and nothing loads; the error goes to
        // onException instead.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            onException(mInstance, String.valueOf(WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT.getErrorCode()), "not support device");
        } else {
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reload();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadReceiver, new IntentFilter("js_framework_reload"));

            debugReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reload();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(debugReceiver, new IntentFilter("DEBUG_INSTANCE_REFRESH"));

            showLoading();
            // With an empty shopId the loading indicator stays up and no page is requested.
            if (!TextUtils.isEmpty(shopId)) {
                if (!TextUtils.isEmpty(wxPath)) {
                    // A wx-path argument skips the lookup: it is wrapped as a template with
                    // useTemplate set, so onTemplateLoaded renders it directly.
                    TemplateInfo templateInfo = new TemplateInfo();
                    templateInfo.templateUrl = wxPath;
                    templateInfo.useTemplate = true;
                    onTemplateLoaded(templateInfo);
                } else {
                    // Only one loader is kept; the previous one is cancelled before it is
                    // replaced.
                    if (templateLoader != null) {
                        templateLoader.cancel();
                    }
                    templateLoader = new ShopTemplateLoader(this, shopId);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The null checks matter because the unsupported-CPU path never created the receivers.
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (debugReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(debugReceiver);
            debugReceiver = null;
        }
        if (templateLoader != null) {
            templateLoader.cancel();
            templateLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTemplateLoaded(@Nullable TemplateInfo templateInfo) {

        // Results that arrive after the activity is gone are dropped.
        if (ActivityUtil.isAlive(getActivity())) {
            // A null result or one without useTemplate falls back to H5.
            if (templateInfo != null && templateInfo.useTemplate) {
                renderPageByOptions(templateInfo.templateUrl, null);
            } else {
                downgradeToH5();
            }
            // A non-null status other than 0 hides the host activity's tab; status 1, for example,
            // hides it, while 0 or null leaves it.
            if (templateInfo != null && templateInfo.status != null && !Integer.valueOf(0).equals(templateInfo.status) && getActivity() instanceof WeexShopDetailActivity) {
                ((WeexShopDetailActivity) getActivity()).hideTab();
            }
        }

    }

    @Override
    public void downgradeToH5() {

        if (ActivityUtil.isAlive(getActivity())) {
            Bundle bundle = new Bundle();
            // Marks the opened page as a fallback from the Weex shop.
            bundle.putBoolean("weex_shop_down_grade", true);
            String query = UrlParamUtil.toQueryString(mParams);
            // If mParams give an empty query, only the shop id is sent. For shopId "123" the
            // query becomes "shopId=123".
            if (TextUtils.isEmpty(query)) {
                query = "shopId=" + shopId;
            }
            Nav.from(getContext())
                    .withExtras(bundle)
                    .toUri("http://h5.shop.example/m/wb-shop/detail/index.html?" + query);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        hideLoadingDelayed();
    }

    /**
     * Like onCreate, a supplied wxPath is rendered again directly, otherwise the template is
     * resolved by shopId. With an empty shopId it only shows loading.
     */
    public void reload() {
        showLoading();
        if (!TextUtils.isEmpty(shopId)) {
            if (!TextUtils.isEmpty(wxPath)) {
                // Unlike onCreate, this renders the path without a TemplateInfo, so
                // onTemplateLoaded and its tab check do not run.
                renderPageByOptions(wxPath, null);
                return;
            }
            if (templateLoader != null) {
                templateLoader.cancel();
            }
            templateLoader = new ShopTemplateLoader(this, shopId);
        }
    }

    /**
     * The current template lookup, if any; it is cancelled when replaced and in onDestroy.
     */
    private ShopTemplateLoader templateLoader;
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver debugReceiver;
}
