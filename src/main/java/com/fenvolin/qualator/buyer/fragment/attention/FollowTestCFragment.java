/*
 * Hosts a Weex page inside a fragment with a loading overlay. It picks the bundle URL by
 * environment, adds an hourly query value, and renders it without caching. A local broadcast or
 * the overlay's refresh button reloads the page. After a successful render, a white-screen check
 * is scheduled on the shared handler. Native render errors are reported, then either offer one
 * retry through the error view or downgrade through the message bus. JS exceptions are reposted to
 * the handler, show the error view and are reported.
 */
package com.fenvolin.qualator.buyer.fragment.attention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import wdb.android.jalnelix.com.basewx.WeexPageManager;
import wdb.android.jalnelix.com.basewx.monitor.MonitorReporter;
import wdb.android.jalnelix.com.basewx.base.fragment.AbstractWeexFragment;
import wdb.android.jalnelix.com.basewx.util.ActivityUtil;
import wdb.android.jalnelix.com.basewx.util.WhiteScreenDetector;
import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;
import wdb.android.vdian.com.basewx.instance.WDWeexInstance;

@Deprecated
public class FollowTestCFragment extends AbstractWeexFragment implements IPageNameView, WeexPageManager.WeexPageListener, WXLoadingModule.WXLoadingEvent{

    private View rootView;
    private LoadingInfoView loadingView;
    private BroadcastReceiver reloadReceiver;
    private String pageUrl;
    /**
     * Only ever set to 1 here. After the first retryable failure with network, every later one
     * downgrades instead of showing the error view.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Rebuilt on each renderPage, posted to handler after a successful render, and removed from
     * handler in onDestroy.
     */
    private WhiteScreenDetector pageChecker;
    private Handler handler;
    /**
     * Makes the 2101 page event commit on the first onResume of this instance only.
     */
    private boolean hasTracked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EnvController.Env.OnLine == EnvController.getInstance().getEnv()) {
            pageUrl = "https://assets.cdn.example/m/shop-weex/collect-launcher.js";//线上
        } else {
            pageUrl = "https://assets.pre.cdn.example/m/shop-weex/collect-launcher.js";//测试
        }

        // Must run before the URL is stored as wx-path, so the render uses the timestamped URL.
        appendTimestamp();

        renderOptions.put("wx-path", pageUrl);

        // Without caching, each load and reload fetches the bundle again; the hourly time value
        // changes the URL as well.
        weexInstance.setCacheStrategy(WDWeexInstance.WXCacheStrategy.STRATEGY_NONE);//不使用缓存

        // On an unsupported CPU, no reload receiver is registered. The failure goes through
        // onException while loadingView is still null, so only the report, the retry count or the
        // downgrade take effect.
        if (WXSoInstallMgrSdk.isCPUSupport()) {
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    reload();
                }
            };
            // Any local broadcast with action js_framework_reload reloads the page. The receiver
            // is unregistered and cleared in onDestroy.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadReceiver, new IntentFilter("js_framework_reload"));
        } else {
            onException(weexInstance, String.valueOf(WXErrorCode.WX_KEY_EXCEPTION_SDK_INIT_CPU_NOT_SUPPORT.getErrorCode()), "not support device");
        }
    }

    private void appendTimestamp() {
        if (!TextUtils.isEmpty(pageUrl)) {
            // Whole hours since the epoch. For example, 7,200,000 ms gives 7200 s, then 120 min,
            // then 2, so the URL ends in ?time=2 and stays the same for the whole hour.
            long currentHour = System.currentTimeMillis() / 1000 / 60 / 60;
            pageUrl += ("?time=" + currentHour);
        }
    }

    @Override
    public void onDestroy() {
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        // Drops a pending white-screen check so it cannot run and report after the fragment is
        // gone.
        if(pageChecker != null && handler != null) {
            handler.removeCallbacks(pageChecker);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and the page loaded only once. A later onCreateView returns the same
        // rootView without rendering again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_follow_weex_test_c,container,false);
            initContainer((ViewGroup) rootView.findViewById(R.id.container));

            loadingView = rootView.findViewById(R.id.loading_view);
            loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });

            if(!TextUtils.isEmpty(pageUrl)) {
                loadPage(pageUrl);
            }

            // Created on the thread running onCreateView, so checks and JS-exception handling
            // posted to it run on that thread.
            handler = new Handler();
        }
        return rootView;
    }

    @Override
    protected void renderPage(String url, Map<String, Object> paramMap) {
        super.renderPage(url, paramMap);
        // Each render replaces the previous detector, and onDestroy removes only the latest one.
        pageChecker = new WhiteScreenDetector(weexInstance.getContainerView(), new WhiteScreenDetector.WhiteScreenCallback() {
            @Override
            public void onWhiteCallBack() {
                // 白屏数据上报
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("msg", WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg());
                MonitorReporter.reportError(getTrickPageName(), weexInstance.getBundleUrl(), WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorCode(), paramsMap);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasTracked) {
            hasTracked = true;
            WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(2101).setArg1(getTrickPageName()).setPage(getTrickPageName()));
        }
    }

    /**
     * 降级处理
     */
    public void downgrade() {
        // Reports event 3212, then posts a follow route with hasSel=0 on the user_init_sel_tag
        // topic.
        MonitorReporter.reportEvent(getTrickPageName(), 3212, "DownGrade", weexInstance.getBundleUrl(), null, null);
        MessageBus.getInstance().post("user_init_sel_tag", "buyerapp://app/follow?hasSel=0");
    }

    /**
     * 加载页面
     * @param url
     */
    public void loadPage(String url) {
        Context context = getContext();
        // When the context is not valid, nothing is shown or rendered and the call is silently
        // dropped.
        if(ActivityUtil.isContextValid(context)) {
            showLoading();
            // Casting null picks the Map overload of renderPage.
            renderPage(url, (Map<String, Object>) null);
        }
    }

    public void reload() {
        // Shows the overlay even when pageUrl is empty and no load follows. loadPage shows it
        // again before rendering.
        showLoading();
        if(!TextUtils.isEmpty(pageUrl)) {
            loadPage(pageUrl);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        dismissLoading();
        MonitorReporter.reportEvent(getTrickPageName(), 3202, "RenderSuccess",  weexInstance.getBundleUrl(), null, null);
        // The check runs after the detector's own delay, on handler's thread.
        handler.postDelayed(pageChecker,pageChecker.getCheckDelay());
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        dismissLoading();
        // 统计异常信息, 并选择性的进行降级
        Map<String, String> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(msg)) {
            paramsMap.put("msg", msg);
        }

        // JS 执行错误不在此处处理
        if (WXErrorCode.WX_ERR_JS_EXECUTE.getErrorCode().equals(errCode)) {
            return;
        }
        // 其它类型异常
        MonitorReporter.reportError(getTrickPageName(), weexInstance.getBundleUrl(), errCode, paramsMap);
        // 重试或降级
        handleFailure(false);
    }

    @Override
    public void showLoading() {
        if(loadingView != null) {
            if(loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showLoading();
        }
    }

    @Override
    public void dismissLoading() {
        if(loadingView == null) {
            return;
        }
        if(loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        loadingView.dimissLoading();
    }

    @Override
    public void showError() {
        if(loadingView == null) {
            return;
        }
        if(loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Error state with code -1. Its refresh action calls reload through the listener set in
        // onCreateView.
        loadingView.showError(new Status(-1,"",""));
    }

    @Override
    public String getTrickPageName() {
        return "start_shop_choose";
    }

    @Override
    public void onJSException(final WXJSExceptionInfo exceptionInfo) {
        // A JS exception can arrive before onCreateView has created the handler, so one is made on
        // demand.
        if(handler == null){
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleFailure(true);
                Map<String, String> paramsMap = new HashMap<String, String>();

                // Serializing exceptionInfo and parsing it back as the map's class, HashMap, turns
                // its JSON properties into report parameters.
                paramsMap = (Map<String, String>) JSON.parseObject(JSON.toJSONString(exceptionInfo), paramsMap.getClass());
                MonitorReporter.reportJSError(getTrickPageName(), weexInstance.getBundleUrl(), exceptionInfo.getErrCode(), paramsMap);
            }
        });
    }

    private void handleFailure(boolean isJS) {
        if (null != weexInstance) {
            // The instance is released before any error view or downgrade, so a later reload
            // renders again through renderPage.
            weexInstance.release();
        }
        // JS errors always show the error view. Otherwise, without network it downgrades; with
        // network, the first failure shows the error view for one retry and later failures
        // downgrade.
        if (isJS) {
            showError();
        } else {
            if (NetworkUtils.hasNetWork(getActivity())) {
                // 没有重试过, 进行一次重试
                if (!hasRetried()) {
                    showError();
                    retryCount.set(1);
                } else {
                    // 重试过的, 降级处理
                    downgrade();
                }
            } else {
                downgrade();
            }
        }
    }

    private boolean hasRetried() {
        // True once retryCount holds 1, which handleFailure sets after offering the first retry.
        return retryCount != null && retryCount.get() >= 1;
    }
}
