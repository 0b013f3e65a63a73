/*
 * Hosts the shop home page in a ShopHomePageWebView and shows a loading view until a messager
 * route reports the page ready, then logs how long that took. The fragment registers with
 * WDMessager in its constructor and unregisters in onDestroy, so its @WDSubscribe handler is live
 * for its whole lifetime. The URL and the header and footer views must be set before the first
 * onCreateView. Activity results, back presses and the pause, resume, stop and destroy steps are
 * forwarded to the web view's creator and bridge.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.webview.ShopHomePageWebView;

import java.util.HashMap;
import java.util.Map;

public class H5ShopDetailHomeFragment extends DefaultFragment {

    private static final String SHOP_URL_KEY = "shop_url";
    private String shopUrl;

    private ViewGroup headerView;
    private ViewGroup footerView;

    private View rootView;
    private ShopHomePageWebView webView;
    private LoadingInfoView loadingView;

    /**
     * Wall-clock start of the load in milliseconds, subtracted in dismissLoadingView to get the
     * load duration.
     */
    private long loadStartTime;
    /**
     * Keeps the URL from being loaded again when the view is recreated for the same instance.
     */
    private boolean pageLoaded;

    public H5ShopDetailHomeFragment() {
        try {
            pageLoaded = false;
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the web view and its
        // loaded page survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_h5_homepage_fragment, container, false);
            webView = rootView.findViewById(R.id.webview);
            // headerView and footerView are read only here, on first inflation, so setting them
            // afterwards does not reach the web view.
            webView.setVideoFullscreenViews(getActivity().getWindow(), headerView, footerView);
            webView.init();
            loadingView = rootView.findViewById(R.id.loading_info_view);
            loadingView.showLoading();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved non-empty URL replaces whatever setShopUrl set, which restores the URL when the
        // fragment is rebuilt from saved state.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(SHOP_URL_KEY))) {
            shopUrl = savedInstanceState.getString(SHOP_URL_KEY);
        }

        if (!pageLoaded) {
            // pageLoaded becomes true right after this load, so only the first onViewCreated of an
            // instance loads the page.
            webView.getShopFirstPageLoadListener().setFirstPageLoading(true);
            webView.loadUrl(shopUrl);
            loadStartTime = System.currentTimeMillis();
            pageLoaded = true;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SHOP_URL_KEY, shopUrl);
        super.onSaveInstanceState(outState);
    }


    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public void setContainerViews(ViewGroup headerView, ViewGroup footerView) {
        this.headerView = headerView;
        this.footerView = footerView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView == null) {
            return;
        }
        if (webView.getCreator() != null) {
            webView.getCreator().onActivityResult(requestCode, resultCode, data);
        }
        if (webView.getWDBJSBridge() != null) {
            webView.getWDBJSBridge().onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onResume() {
        // The web lifecycle is told before the superclass runs; the null checks cover calls made
        // before onCreateView has created the web view.
        if (webView != null && webView.getCreator() != null) {
            webView.getCreator().getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null && webView.getCreator() != null) {
            webView.getCreator().getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (webView != null && webView.getCreator() != null) {
            webView.getCreator().getWebLifeCycle().onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (webView != null && webView.getCreator() != null) {
            webView.getCreator().getWebLifeCycle().onDestroy();
        }
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns true when the web content consumed the back press, and false when it did not or when
     * no web view or creator exists yet.
     */
    public boolean handleBackPress(){
        if(webView!=null && webView.getCreator()!=null){
           return webView.getCreator().onBackPressed();
        }
        return false;
    }

    @WDSubscribe(route = "dismiss_homepage_loading")
    public void dismissLoadingView(WDMessage message) {
        // Messages that arrive before onCreateView has built the loading view are ignored.
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);

        Map<String, Object> param = new HashMap<>();
        // The duration is sent as a string: a load started at 10000 ms and dismissed at 12500 ms
        // gives "2500".
        param.put("webViewLoadingTime", String.valueOf(System.currentTimeMillis()-loadStartTime));
        WDUT.trackEvent(new UTEventInfo.Builder()
                .setEventId(3601)
                .setArgs(param).build());
    }
}
