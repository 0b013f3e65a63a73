/*
 * Weex shop home tab built on InterceptorFragment. onCreateView inflates a layout once, hands its
 * container to Weex and keeps a LoadingInfoView whose refresh button calls reload.
 * renderPageByOptions builds a WhiteScreenChecker that records the container's view-tree depth,
 * and onRenderSuccess schedules it to report a white screen if the tree has not grown. Errors from
 * the SDK and from JavaScript go through handleError, which resets the instance and shows the
 * error view, or downgrades to H5 on a later eligible failure. Scroll events and downgrades are
 * forwarded to an optional ScrollListener.
 */
package com.fenvolin.qualator.buyer.fragment.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.qualator.configcenter.ConfigCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import wdb.android.jalnelix.com.basewx.WeexPageManager;
import wdb.android.jalnelix.com.basewx.constant.WeexExtensionErrorCode;
import wdb.android.jalnelix.com.basewx.monitor.MonitorReporter;

public class WXShopDetailHomeFragment extends InterceptorFragment implements OnWXScrollListener, WeexPageManager.WeexPageListener {
    /**
     * 计算视图树的最大深度
     */
    private static int getMaxDepth(View rootView, int level, int max) {
        // A null view or a view that is not a group adds no level, so a missing container makes
        // the top call return 0.
        if (rootView == null || !(rootView instanceof ViewGroup)) {
            return max;
        }

        ViewGroup parent = (ViewGroup) rootView;
        int childCount = parent.getChildCount();
        if (childCount <= 0) {
            return max;
        }

        // Children of this group sit one level deeper. For a container holding a FrameLayout that
        // holds a TextView, the container gives 1 and the FrameLayout gives 2, so the result is 2.
        int curMax = max;
        if (level + 1 > curMax) {
            curMax = level + 1;
        }

        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            int childLevelMax = getMaxDepth(childView, level + 1, curMax);
            if (childLevelMax > max) {
                max = childLevelMax;
            }
        }
        return max;
    }

    private View rootView;
    private LoadingInfoView loadingView;
    private Handler handler;

    /**
     * 白屏检查任务
     */
    private static class WhiteScreenChecker implements Runnable {
        private int initialDepth;
        private WeakReference<WXShopDetailHomeFragment> fragmentRef;

        public WhiteScreenChecker(WXShopDetailHomeFragment instance, int initialDepth) {
            this.initialDepth = initialDepth;
            this.fragmentRef = new WeakReference<>(instance);
        }

        @Override
        public void run() {
            // A depth at or below the baseline taken just after rendering means the render added
            // no views; only then is a white-screen error reported. If the fragment has been
            // collected, nothing is reported.
            if (fragmentRef != null && fragmentRef.get() != null &&
                    (getMaxDepth(fragmentRef.get().mInstance.getContainerView(), 0, 0) <= initialDepth)) {
                //记录白屏错误
                HashMap exception = new HashMap<>();
                exception.put("msg", WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorMsg());
                exception.put("id", fragmentRef.get().shopId);
                MonitorReporter.reportError(
                        "shop",
                        fragmentRef.get().wxPath,
                        WeexExtensionErrorCode.WX_WHITE_SCREEN.getDegradErrorCode(),
                        exception);
            }
        }
    }

    private WhiteScreenChecker whiteScreenChecker;
    private boolean loadedOnce = false;
    private ScrollListener scrollListener;
    private AtomicInteger retryCount = new AtomicInteger(0);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scroll events arrive in onScrolled and onScrollStateChanged, which forward them to
        // scrollListener; onDestroy removes this listener.
        mInstance.registerOnWXScrollListener(this);
        // The layout is inflated once and reused, and the Handler is created only once as well.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_home_fragment, container, false);
            ViewGroup viewGroup = rootView.findViewById(R.id.container);
            setContainer(viewGroup);
            loadingView = rootView.findViewById(R.id.loading);
            loadingView.showLoading();
            loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });
        }
        if (handler == null) {
            handler = new Handler();
        }

        // Registered on each view creation and unregistered in onDestroyView, so the two calls
        // stay paired.
        WeexPageManager.getInstance().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WeexPageManager.getInstance().unregister(this);
    }

    @Override
    protected void addTrackParams() {
        if (mInstance != null) {
            mInstance.addUserTrackParameter("pageName", "shop");
        }
    }

    @Override
    public void onScrollStateChanged(View view, int x, int y, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged2(view, x, y, scrollState);
        }
    }

    @Override
    public void onScrolled(View view, int x, int y) {
        if (scrollListener != null) {
            scrollListener.onScrolled2(view, x, y);
        }
    }

    @Override
    protected void showLoading() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
            }
            loadingView.showLoading();
        }
    }

    @Override
    protected void hideLoadingDelayed() {
        // Hides the loading view 5000 ms later; the handler must already exist, and onCreateView
        // creates it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        hideLoading();
        HashMap exception = new HashMap<>();
        if (!TextUtils.isEmpty(msg)) {
            exception.put("msg", msg);
        }
        exception.put("id", shopId);
        // JS execution errors are neither reported nor handled here; every other code is reported
        // and passed to handleError with retry allowed.
        if (!WXErrorCode.WX_ERR_JS_EXECUTE.getErrorCode().equals(errCode)) {
            MonitorReporter.reportError("shop", wxPath, errCode, exception);
            handleError(msg, false);
        }
    }

    @Override
    protected void renderPageByOptions(String wxUrl, Map<String, Object> data) {
        super.renderPageByOptions(wxUrl, data);

        // The depth taken right after rendering starts is the baseline the checker compares
        // against later.
        int curMaxDepth = getMaxDepth(mInstance.getContainerView(), 0, 0);
        whiteScreenChecker = new WhiteScreenChecker(this, curMaxDepth);
    }

    @Override
    public void onDestroy() {
        if (mInstance.getWXScrollListeners() != null) {
            mInstance.getWXScrollListeners().remove(this);
        }
        super.onDestroy();

        // Clears every pending message on the handler, including the white-screen check and any
        // delayed hide, so none of them runs after destruction.
        if (whiteScreenChecker != null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // Hides at once even though super scheduled a delayed hide; that later hide then finds the
        // view already gone.
        hideLoading();

        //渲染白屏检测
        handler.postDelayed(whiteScreenChecker, getWhiteScreenWaitTime());

        HashMap exception = new HashMap<>();
        exception.put("id", shopId);
        MonitorReporter.reportStatus(
                "shop",
                3202,
                "RenderSuccess",
                wxPath,
                null,
                exception);
    }

    @Override
    public String spm() {
        return "shop";
    }

    /**
     * 显示等待页面
     */
    public void resetLoading() {
        if (loadingView != null) {
            // The instance is reset only from the second call on; the first call just shows the
            // view and sets loadedOnce.
            if (loadedOnce) {
                mInstance.reset();
            }
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadedOnce = true;
        }
    }

    /**
     * 隐藏加载提示框
     */
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误状态
     */
    public void showError() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError(new ThorException(ThorCode.DEFAULT_ERROR));
            // The error view takes over the page, and the Weex instance is destroyed.
            destoryWeexInstance();
        }
    }

    /**
     * 获取渲染白屏错误检测时长配置
     *
     * @return 渲染白屏错误检测等待时长
     */
    private long getWhiteScreenWaitTime() {
        String waitTime = ConfigCenter.getInstance().getConfigSync("white_screen_wait_time", String.class);
        // The config value is milliseconds as text: "3000" gives 3000, while an empty or
        // unparsable value falls back to 5000.
        if (!TextUtils.isEmpty(waitTime)) {
            try {
                return Long.parseLong(waitTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 5000;
    }

    @Override
    public void onJSException(final WXJSExceptionInfo exception) {
        if (handler == null) {
            handler = new Handler();
        }
        // Posted so the handling runs on the handler's thread. The exception is serialized for the
        // dialog and parsed back into a map for reporting, with the shop id added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                handleError(JSON.toJSONString(exception), true);
                HashMap exceptionMap = JSON.parseObject(JSON.toJSONString(exception), HashMap.class);
                if (exceptionMap == null) {
                    exceptionMap = new HashMap<>();
                }
                exceptionMap.put("id", shopId);
                MonitorReporter.reportJSException("shop", wxPath, exception.getErrCode(), exceptionMap);
            }
        });
    }

    public void reloadWithPath(String path) {
        destoryWeexInstance();

        wxPath = path;
        // With the new path set, reload renders it directly, provided shopId is non-empty.
        reload();
    }

    @Override
    public void downgradeToH5() {
        HashMap degradeMap = new HashMap<>();
        degradeMap.put("id", shopId);
        // Reported before super, so the downgrade is logged even if the activity is gone and super
        // opens no page.
        MonitorReporter.reportStatus("shop", 3212, "DownGrade", wxPath, null, degradeMap);

        super.downgradeToH5();

        if (scrollListener != null) {
            scrollListener.onReset();
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    private void handleError(String errorMsg, boolean skipRetry) {
        if (null != mInstance) {
            mInstance.reset();
        }
        showDebugErrorDialog(errorMsg);
        // Retry applies only with a network and when skipRetry is false, as for SDK errors. The
        // first such error shows the error view and sets retryCount to 1, and since nothing here
        // lowers it, every later one downgrades to H5. JS errors, or errors without a network,
        // always show the error view.
        if (NetworkUtils.hasNetWork(getActivity()) && !skipRetry) {
            if (!hasRetried()) {
                showError();
                retryCount.set(1);
            } else {
                downgradeToH5();
            }
        } else {
            showError();
        }
    }

    private boolean hasRetried() {
        return retryCount != null && retryCount.get() >= 1;
    }

    private void showDebugErrorDialog(String errorMsg) {
        if (BPluginDebugUtil.isDebug()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Weex页面发生了错误!");
            builder.setMessage(errorMsg);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Receives the forwarded scroll events, plus a reset call after a downgrade to H5.
     */
    public interface ScrollListener {
        void onReset();

        void onScrolled2(View view, int x, int y);

        void onScrollStateChanged2(View view, int x, int y, int scrollState);
    }

}
