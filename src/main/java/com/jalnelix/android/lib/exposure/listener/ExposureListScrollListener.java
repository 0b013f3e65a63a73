/*
 * Watches an AbsListView and, once scrolling stops, waits a delay and then reports the visible
 * item range to an ExposureReportListener. onScroll records the visible positions and forwards
 * every event to an optional proxy listener. onScrollStateChanged cancels the pending report on
 * touch scroll or fling and posts it again on idle. The first view seen becomes postView, which
 * carries the posted runnable and sets up the activity helper that skips reports while not in the
 * foreground. setTriggerListToReport must be called first, because nothing is posted until a
 * listener is set.
 */
package com.jalnelix.android.lib.exposure.listener;

import android.widget.AbsListView;

import com.jalnelix.android.lib.exposure.util.ExposureActivityLifeHelper;
import com.jalnelix.android.lib.exposure.util.ExposureFilterHelper;
import com.jalnelix.android.lib.exposure.util.ExposureLog;

import java.util.Objects;

/**
 * Description: 监听ListView滚动状态，调用上报接口
 *
 */
public class ExposureListScrollListener implements AbsListView.OnScrollListener {
    private ExposureReportListener triggerListToReport;
    private AbsListView.OnScrollListener proxyScrollListener;
    /**
     * Values from the last onScroll. lastVisibleItem is first plus visible count, so it is one
     * past the last visible position: a first position of 3 with 4 visible gives 7.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    private int totalItemCount;
    private ExposureFilterHelper exposureFilterHelper;
    private ExposureActivityLifeHelper activityLifeHelper;
    private Runnable spoorRunnable;
    private int timeInterval;
    /**
     * Taken from the first non-null view seen and kept even if the listener is later attached to
     * another view.
     */
    protected AbsListView postView;

    public ExposureListScrollListener() {
        this(null);
    }

    public ExposureListScrollListener(AbsListView.OnScrollListener proxyScrollListener) {
        this.proxyScrollListener = proxyScrollListener;
        exposureFilterHelper = new ExposureFilterHelper();
        activityLifeHelper = new ExposureActivityLifeHelper();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (proxyScrollListener != null) {
            proxyScrollListener.onScrollStateChanged(view, scrollState);
        }
        // Called before the switch so that the very first state change can already post on this
        // view.
        initPostView(view);
        switch (scrollState) {
            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                /* fling 、touch_scroll时清除runnable*/
                if (postView != null && triggerListToReport != null) {
                    // Cancelling on every new scroll means a report fires only after the list has
                    // stayed idle for timeInterval.
                    postView.removeCallbacks(spoorRunnable);
                }
                break;
            case SCROLL_STATE_IDLE:
                /* 停止滑动时发送runnable 上报exposure事件 */
                if (postView != null && triggerListToReport != null) {
                    // The delay is timeInterval milliseconds, 500 unless set otherwise.
                    postView.postDelayed(spoorRunnable, timeInterval);
                }
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        initPostView(view);
        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        // The proxy runs after the fields are updated, whereas onScrollStateChanged calls it
        // first.
        if (proxyScrollListener != null) {
            proxyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * synchronized so only one caller assigns postView and initialises the activity helper.
     */
    private synchronized void initPostView(AbsListView view) {
        if (view == null) {
            return;
        }
        if (postView != null) {
            return;
        }
        this.activityLifeHelper.initExposureActivity(view.getContext());
        this.postView = view;
    }

    public AbsListView.OnScrollListener getProxyScrollListener() {
        return proxyScrollListener;
    }

    public void setProxyScrollListener(AbsListView.OnScrollListener proxyScrollListener) {
        this.proxyScrollListener = proxyScrollListener;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public int getLastVisibleItem() {
        return lastVisibleItem;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public boolean isExposureFilter() {
        return exposureFilterHelper.isExposureFilter();
    }

    /**
     * 功能  打开曝光过滤
     *
     */
    public void openExpouseFilter() {
        exposureFilterHelper.setExposureFilter(true);
    }

    /**
     * 功能  关闭曝光过滤
     *
     */
    public void closeExposureFilter() {
        exposureFilterHelper.setExposureFilter(false);
        // Turning the filter off also clears its recorded data, so turning it back on starts
        // without history.
        clearExposureFilter();
    }

    /**
     * 功能  清除曝光数据
     *
     *
     * @return 是否清除成功
     */
    public boolean clearExposureFilter() {
        if (exposureFilterHelper == null) {
            return false;
        }
        exposureFilterHelper.clearExposureFilterArray();
        return true;
    }

    /**
     * 功能  设置监听，使用默认时间间隔
     *
     *
     * @param reportListener 上报监听
     */
    public void setTriggerListToReport(ExposureReportListener reportListener) {
        setTriggerListToReport(reportListener, 500);
    }

    /**
     * 功能  设置监听和时间间隔
     *
     *
     * @param reportListener 上报监听
     * @param interval       时间间隔
     */
    public void setTriggerListToReport(final ExposureReportListener reportListener, int interval) {
        this.triggerListToReport = reportListener;
        // A non-positive interval falls back to 500 ms, so both 0 and -100 give 500.
        if (interval > 0) {
            this.timeInterval = interval;
        } else {
            this.timeInterval = 500;
        }
        // The runnable is built only once. Its null check and callReport both use the current
        // triggerListToReport.
        if (spoorRunnable == null) {
            // The runnable reads triggerListToReport and postView when it runs, so a later setter
            // call changes what it reports without rebuilding it.
            spoorRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (triggerListToReport == null) {
                            return;
                        }

                        if (postView == null) {
                            ExposureLog.e("postView is null");
                            return;
                        }

                        if (!activityLifeHelper.isForeground()) {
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
     * 功能  执行上报逻辑
     *
     *
     */
    public void callReport() {
        // Throws NullPointerException with this message when no listener is set; the posted
        // runnable checks for that first, so only direct callers reach it.
        Objects.requireNonNull(triggerListToReport, "you should set reportListener");
        int start = firstVisibleItem;
        int end = lastVisibleItem;
        if (exposureFilterHelper.isExposureFilter()) {
            // end is filtered using the already narrowed start. If narrowing leaves start above
            // end, the whole range is filtered out and nothing is reported.
            start = exposureFilterHelper.filterStart(start, end);
            end = exposureFilterHelper.filterEnd(start, end);
            if (start > end) {
                return;
            }
        }
        ExposureLog.i("TriggerListToReport",
                "firstVisibleItem:" + start
                        + "__" + "lastVisibleItem:" + end
                        + "__" + "totalItemCount:" + totalItemCount);
        triggerListToReport.triggerReport(start, end);
        // The reported range goes to updateFilters whether or not filtering is on.
        exposureFilterHelper.updateFilters(start, end);
    }

}
