/*
 * Shows a shop page rendered by Weex, picking the template from the launch parameters. onCreate
 * reads shopId and wx-path, lets the subclass build its layout, checks CPU support, registers two
 * local receivers that both call reloadPage, and resets the instance. A given wx-path is rendered
 * directly through onSuccess. Otherwise a TemplateLoader is created for the shop with this
 * activity as its callback. onFailed sends the user to an H5 shop page and closes this screen,
 * while push and pop answer Weex navigation calls.
 */
package com.fenvolin.qualator.buyer.weex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.common.UrlParamUtil;
import com.fenvolin.nav.Nav;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import wdb.android.vdian.com.basewx.base.activity.WDAbstractWeexActivity;
import wdb.android.jalnelix.com.basewx.util.ActivityUtil;
import wdb.android.jalnelix.com.basewx.util.NavigationHelper;
import wdb.android.jalnelix.com.basewx.extension.module.NavModule;
import wdb.android.jalnelix.com.basewx.vap.TemplateInfo;

public abstract class InterceptorActivity extends WDAbstractWeexActivity
        implements TemplateLoader.Callback,NavModule.WeexNavEvent{
    protected String shopId;
    protected String wxPath;
    private TemplateLoader templateLoader;
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver debugRefreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = mParams.get("shopId");
        wxPath = mParams.get("wx-path");

        initLayout();

        // On an unsupported CPU the method returns before any receiver is registered, which is why
        // onDestroy null-checks both receivers and the loader.
        if(!WXSoInstallMgrSdk.isCPUSupport()) {
            onException(mInstance, String.valueOf(WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT.getErrorCode()),
                    "not support device");
            return;
        }

        reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadPage();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver,
                new IntentFilter("js_framework_reload"));

        debugRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadPage();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(debugRefreshReceiver,
                new IntentFilter("DEBUG_INSTANCE_REFRESH"));

        resetInstance();

        // Without shopId, nothing is rendered and no loader is created. The screen stays as
        // initLayout left it.
        if (TextUtils.isEmpty(shopId)) return;

        if (!TextUtils.isEmpty(wxPath)) {
            // This TemplateInfo passes every check in onSuccess, so a wx-path skips the loader
            // entirely.
            TemplateInfo info = new TemplateInfo();
            info.templateUrl = wxPath;
            info.useTemplate = true;
            onSuccess(info);
            return;
        }

        // Any earlier loader is destroyed before being replaced, as reloadPage also does.
        if (null != templateLoader) {
            templateLoader.destroy();
        }
        templateLoader = new TemplateLoader(this, shopId);
    }

    @Override
    public void onDestroy() {

        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }

        if (debugRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(debugRefreshReceiver);
            debugRefreshReceiver = null;
        }

        if (null != templateLoader) {
            templateLoader.destroy();
            templateLoader = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSuccess(TemplateInfo info) {
        // Returns early when ActivityUtil.isAlive reports false, so no render starts for a
        // finished screen.
        if (!ActivityUtil.isAlive(this))
            return;
        // A null info, useTemplate false, or an empty templateUrl all fall back to the H5 page
        // through onFailed.
        if (null == info || !info.useTemplate || TextUtils.isEmpty(info.templateUrl)) {
            onFailed();
            return;
        }

        renderPageByURL(info.templateUrl, null);
    }

    @Override
    public void onFailed() {
        if (!ActivityUtil.isAlive(this))
            return;
        Bundle bundle = new Bundle();
        bundle.putBoolean("weex_shop_down_grade", true);
        // The query is rebuilt from all launch params. If that yields an empty string, only shopId
        // is sent, so with shopId 42 the URL ends in ?shopId=42.
        String params = UrlParamUtil.toQueryString(mParams);
        if (TextUtils.isEmpty(params))
            params = "shopId=" + shopId;

        // The weex_shop_down_grade extra travels with the navigation. finish then removes this
        // screen so that going back does not return to the failed page.
        Nav.from(this).withExtras(bundle).toUri("http://h5.shop.example/m/wb-shop/detail/index.html?" + params);
        finish();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        onRenderDone();
    }

    /**
     * With both shopId and wx-path, it re-renders wx-path directly. With shopId alone, it starts a
     * fresh TemplateLoader. Without shopId, it only resets the instance.
     */
    public void reloadPage() {
        resetInstance();
        if (!TextUtils.isEmpty(shopId) && !TextUtils.isEmpty(wxPath)) {
            renderPageByURL(wxPath, null);
            return;
        }
        if (!TextUtils.isEmpty(shopId)) {
            if (null != templateLoader) {
                templateLoader.destroy();
            }
            templateLoader = new TemplateLoader(this, shopId);
        }
    }

    @Override
    public void push(String url) {
        if (!ActivityUtil.isAlive(this))
            return;
        // A null url becomes an empty string, which is then opened through the else branch.
        if (url == null) {
            url = "";
        }
        // A value wrapped in braces is read as a JSON route with title and path, such as
        // {"title":"Shop","path":"detail"}, and NavigationHelper.buildUrl turns it into a URL
        // before opening. Any exception is logged and nothing is opened.
        if (url.startsWith("{") && url.endsWith("}")) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(url);
                String title = jsonObject.getObject("title", String.class);
                String path = jsonObject.getObject("path", String.class);
                url = NavigationHelper.buildUrl(title, path);
                NavigationHelper.open(this, url);
            } catch (Exception e) {
                Log.e("InterceptorActivity", "push failed for route: " + url, e);
            }
        } else {
            NavigationHelper.open(this, url);
        }
    }

    /**
     * Title and right-item requests from Weex are accepted but ignored by this screen.
     */
    @Override
    public void setNavBarTitle(String title) {

    }

    @Override
    public void pop() {
        if (!ActivityUtil.isAlive(this))
            return;
        finish();

    }

    @Override
    public void setNavBarRightItem(String title, JSCallback callback) {

    }

    /**
     * Subclass hooks: initLayout runs in onCreate before the CPU check, resetInstance runs before
     * each render or reload, and onRenderDone runs after Weex reports a successful render.
     */
    protected abstract void initLayout();
    protected abstract void resetInstance();
    protected abstract void onRenderDone();
}
