/*
 * Turns RecyclerView scroll-state changes into delayed exposure reports. When scrolling stops, a
 * runnable is posted on the RecyclerView. If no new drag or fling cancels it within the interval,
 * callReport works out the visible position range and passes it to the registered
 * ExposureReportListener. The range comes either from a partly-reportable view, which applies a
 * visibility proportion, or from a plain report view; an optional ExposureFilterHelper can narrow
 * it, and ExposureActivityLifeHelper blocks reports while the page is in the background.
 * setTriggerRecycleToReport must be called before scrolling, because the runnable and interval
 * only exist after that call.
 */
package com.jalnelix.android.lib.exposure.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.util.ExposureActivityLifeHelper;
import com.jalnelix.android.lib.exposure.util.ExposureFilterHelper;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;

import java.util.Objects;

/**
 * RecyclerView滑动停止监听器
 */
public class ExposureRecyclerScrollListener extends RecyclerView.OnScrollListener {
    /**
     * 可部分曝光的View:如RecyclerView
     */
    protected ExposurePartlyReportView exposurePartlyReportView;
    /**
     * 普通的可曝光View:必须完全曝光
     */
    protected ExposureReportView triggerReportView;
    /**
     * 曝光的回调
     */
    protected ExposureReportListener triggerRecycleToReport;
    /**
     * RecyclerView
     */
    protected RecyclerView postView;
    /**
     * 部分曝光的比例
     * 1.0表示必须完全可见,0表示只要可见
     */
    private float partiallyVisibleProportion = 0;
    /**
     * 检测是否需要曝光的定时任务runnable
     */
    private Runnable spoorRunnable;
    /**
     * 触发曝光的时间间隔，默认值:500(ms)
     */
    private int timeInterval;
    /**
     * 曝光的过滤器
     */
    private ExposureFilterHelper exposureFilterHelper;
    /**
     * 判断当前页面是否在前台的帮助类
     */
    private ExposureActivityLifeHelper activityLifeHelper;

    /**
     * The argument becomes the view to post on only when it is itself a RecyclerView; otherwise
     * postView stays null until the first scroll callback supplies one.
     */
    public ExposureRecyclerScrollListener(ExposurePartlyReportView exposurePartlyReportView) {
        this.exposurePartlyReportView = exposurePartlyReportView;
        this.init();

        if (exposurePartlyReportView instanceof RecyclerView) {
            initPostView((RecyclerView) exposurePartlyReportView);
        }
    }

    public ExposureRecyclerScrollListener(ExposureReportView triggerReportView) {
        this.triggerReportView = triggerReportView;
        this.init();

        if (triggerReportView instanceof RecyclerView) {
            initPostView((RecyclerView) triggerReportView);
        }
    }

    private void init() {
        exposureFilterHelper = new ExposureFilterHelper();
        activityLifeHelper = new ExposureActivityLifeHelper();
    }

    /**
     * 初始化postView,只设置一次
     */
    private synchronized void initPostView(RecyclerView recyclerView) {
        // The first non-null RecyclerView is kept for good, and later calls, including every
        // onScrolled, return early. Foreground tracking is bound to that view's context here, so
        // callReport's foreground check depends on this having run.
        if (recyclerView == null) {
            return;
        }

        if (postView != null) {
            return;
        }
        activityLifeHelper.initExposureActivity(recyclerView.getContext());
        this.postView = recyclerView;
    }

    public boolean isExposureFilter() {
        return exposureFilterHelper.isExposureFilter();
    }

    /**
     * 开启曝光过滤功能
     */
    public void openExpouseFilter() {
        exposureFilterHelper.setExposureFilter(true);
    }

    /**
     * 关闭曝光过滤功能,同时清空曝光过滤器
     */
    public void closeExposureFilter() {
        exposureFilterHelper.setExposureFilter(false);
        clearExposureFilter();
    }

    /**
     * 清空过滤器
     */
    public boolean clearExposureFilter() {
        if (exposureFilterHelper == null) {
            return false;
        }
        exposureFilterHelper.clearExposureFilterArray();
        return true;

    }

    public ExposureReportListener getTriggerRecycleToReport() {
        return triggerRecycleToReport;
    }

    /**
     * 设置自动监测的回调,间隔500ms检测一次
     */
    public void setTriggerRecycleToReport(ExposureReportListener triggerRecycleToReport) {
        setTriggerRecycleToReport(triggerRecycleToReport, ExposureUtil.DEFAULT_TIME);
    }

    /**
     * 设置定时器的时间间隔
     */
    public void setTriggerRecycleToReport(ExposureReportListener triggerRecycleToReport, int timeInterval) {
        // Keeps the proportion already stored, which starts at 0, meaning any visible pixel
        // counts.
        setTriggerRecycleToReport(triggerRecycleToReport, timeInterval, partiallyVisibleProportion);
    }

    /**
     * 是否监听曝光,注册回调
     */
    public void setTriggerRecycleToReport(ExposureReportListener triggerRecycleToReport, int timeInterval, float partiallyVisibleProportion) {
        // Recorded filter ranges are cleared on every registration, so they do not carry over to
        // the new listener.
        clearExposureFilter();
        this.triggerRecycleToReport = triggerRecycleToReport;
        this.partiallyVisibleProportion = partiallyVisibleProportion;
        // An interval of zero or below falls back to DEFAULT_TIME; for example, 0 becomes 500 ms.
        if (timeInterval > 0) {
            this.timeInterval = timeInterval;
        } else {
            this.timeInterval = ExposureUtil.DEFAULT_TIME;
        }
        // The runnable is built once and reused, so removeCallbacks in onScrollStateChanged
        // cancels the same instance that postDelayed queued. It reads the listener field when it
        // runs, so a later re-registration, or a null listener, takes effect without rebuilding
        // it.
        if (spoorRunnable == null) {
            spoorRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ExposureRecyclerScrollListener.this.triggerRecycleToReport == null) {
                            return;
                        }
                        callReport();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * 触发曝光
     */
    public void callReport() {
        // Throws NullPointerException if no listener is registered; the runnable checks for null
        // before calling, but direct callers do not.
        Objects.requireNonNull(this.triggerRecycleToReport, "you should set reportListener");
        // Nothing is reported before a RecyclerView has been captured, while it is detached, or
        // while the page is in the background.
        if (postView == null || !postView.isAttachedToWindow() || !activityLifeHelper.isForeground()) {
            return;
        }
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        //可视范围下有一个满足条件，就确保必须大于0
        if (partiallyVisibleProportion <= 0) {
            first = Math.max(first, 0);
            last = Math.max(last, 0);
        }
        if(exposureFilterHelper.isExposureFilter()){
            // last is computed from the already narrowed first. If first ends above last, for
            // example first 5 and last 4, the whole range was filtered out and nothing is
            // reported.
            first = exposureFilterHelper.filterStart(first,last);
            last = exposureFilterHelper.filterEnd(first,last);
            if(first > last){
                return;
            }
        }
        this.triggerRecycleToReport.triggerReport(first, last);
        // The range is recorded only after the listener call, so the next report can be narrowed
        // against it.
        exposureFilterHelper.updateFilters(first,last);
    }

    /**
     * 强制触发曝光,不关心是否在前台
     */
    public void callReportForce() {
        // Same steps as callReport but without the foreground check, so it also reports while the
        // page is in the background.
        Objects.requireNonNull(this.triggerRecycleToReport, "you should set reportListener");
        if (postView == null || !postView.isAttachedToWindow()) {
            return;
        }
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        //可视范围下有一个满足条件，就确保必须大于0
        if (partiallyVisibleProportion <= 0) {
            first = Math.max(first, 0);
            last = Math.max(last, 0);
        }
        if(exposureFilterHelper.isExposureFilter()){
            first = exposureFilterHelper.filterStart(first,last);
            last = exposureFilterHelper.filterEnd(first,last);
            if(first > last){
                return;
            }
        }
        this.triggerRecycleToReport.triggerReport(first, last);
        exposureFilterHelper.updateFilters(first,last);
    }

    @Deprecated
    public void destroyReport() {
        // Once the runnable is gone, clearRunnable has nothing to remove, and the next
        // setTriggerRecycleToReport call builds a new one.
        spoorRunnable = null;
    }

    /**
     * 清除Runnable
     */
    public void clearRunnable() {
        // Cancels a check that was posted on reaching idle but has not run yet; it does nothing
        // before a RecyclerView is captured.
        if (postView != null && spoorRunnable != null) {
            postView.removeCallbacks(spoorRunnable);
        }
    }

    /**
     * 获取第一个可视的item
     */
    protected int getFirstVisiblePosition() {
        // The partly-reportable view takes priority when both are set; -1 means neither view is
        // available.
        if (exposurePartlyReportView != null) {
            return exposurePartlyReportView.getFirstPartVisibleVisiblePosition(partiallyVisibleProportion);
        }
        if (triggerReportView != null) {
            return triggerReportView.getFirstVisiblePosition();
        }
        return -1;
    }

    /**
     * 获取最后一个可视的item
     */
    protected int getLastVisiblePosition() {
        if (exposurePartlyReportView != null) {
            return exposurePartlyReportView.getLastPartVisibleVisiblePosition(partiallyVisibleProportion);
        }
        if (triggerReportView != null) {
            return triggerReportView.getLastVisiblePosition();
        }
        return -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Captures the RecyclerView on the first scroll when the constructor argument was not
        // itself one.
        initPostView(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        initPostView(recyclerView);
        // Each drag or fling cancels the pending check and each stop posts a new one, so a report
        // fires only after the list stays idle for timeInterval. For example, with 500 ms,
        // stopping and dragging again after 300 ms produces no report. Both branches do nothing
        // until a listener is registered.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING://手指拖动滑动
            case RecyclerView.SCROLL_STATE_SETTLING://释放手指后,滚走的状态
                if (postView != null && triggerRecycleToReport != null) {
                    postView.removeCallbacks(spoorRunnable);
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE://没有滑动
                if (postView != null && triggerRecycleToReport != null) {
                    postView.postDelayed(spoorRunnable, timeInterval);
                }
                break;
        }
    }


}
