/*
 * Runs the tag-selection guide as a Weex page inside WeexInterceptorActivity, with a native skip
 * view and loading view around it. The base class drives loading: onRequest shows the loading
 * view, onRenderSuccess hides it, showError turns it into an error view whose refresh reloads the
 * page, and onDowngrade leaves for home. The "home_show_select_tags" flag is saved as soon as the
 * screen is created.
 */
package com.fenvolin.qualator.buyer.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;

import wdb.android.jalnelix.com.basewx.base.activity.WeexInterceptorActivity;
import wdb.android.jalnelix.com.basewx.extension.module.PageInfoModule;
import wdb.android.vdian.com.basewx.instance.WDWeexInstance;
import wdb.android.jalnelix.com.basewx.monitor.MonitorReporter;
import wdb.android.jalnelix.com.basewx.util.ActivityUtil;

public class GuideSelectTagsTestBActivity extends WeexInterceptorActivity {

    private View skipView;
    private LoadingInfoView loadingView;

    @Override
    protected void onCreate() {
        setContentView(R.layout.activity_sel_tags_test_b);
        // The Weex page is rendered into this container.
        setContainer((ViewGroup) findViewById(R.id.container));
        skipView = findView(R.id.splash_skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as GuideSelectTagsActivity.goHome: record that the guide was shown,
                // route home, finish.
                FileUtil.saveBoolean(GuideSelectTagsTestBActivity.this, "home_show_select_tags", true);
                WDBRoute.home(GuideSelectTagsTestBActivity.this, "home");
                finish();
            }
        });
        loadingView = (LoadingInfoView) findView(R.id.loading);
        loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });

        mInstance.setCacheStrategy(WDWeexInstance.WXCacheStrategy.STRATEGY_NONE);
        // Saved at creation, so the guide counts as shown even if skip is never tapped.
        FileUtil.saveBoolean(this, "home_show_select_tags", true);
    }

    @Override
    protected void onRequest() {
        // showLoading also hides the skip view while the page loads.
        showLoading();
    }

    @Override
    protected void onDowngrade() {
        // Reports the downgrade for the page path, then goes home only if the activity is still
        // alive.
        MonitorReporter.report("start_tag_choose", 3212, "DownGrade", wxPath, null, null);
        if (ActivityUtil.isAlive(this)) {
            WDBRoute.home(this, "home");
            finish();
        }
    }

    @Override
    protected void onGetPageTitle(String param) {

    }

    @Override
    protected void onGetPageShareInfo(PageInfoModule.UrlShareInfo shareInfo) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 什么都不做，不传递事件
        return true;
    }

    @Override
    public void showLoading() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        skipView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    public void dismissLoading() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        loadingView.dimissLoading();
    }

    @Override
    public void showError() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // Error status -1 with empty texts; the base's error handling retries or downgrades
            // after this.
            loadingView.showError(new Status(-1, "", ""));
        }
    }

    @Override
    public void setNavBarTitle(String s) {

    }

    @Override
    public void setNavBarRightItem(String s, JSCallback jsCallback) {

    }

    public void onShare(int i) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // Hides the loading view after the base class has handled the render.
        dismissLoading();
    }

}
