/*
 * Reports ViewPager page exposures. onPageSelected tracks the current page, and when paging
 * settles to idle, a runnable is posted on the pager. If no new drag or settle cancels it within
 * timeInterval, the runnable sends that single page to the registered ExposureReportListener. An
 * ExposureFilterHelper can be switched on to narrow what is sent. setTriggerListToReport must run
 * first, since the runnable and interval are only created there.
 */
package com.jalnelix.android.lib.exposure.listener;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.exposure.util.ExposureFilterHelper;
import com.jalnelix.android.lib.exposure.util.ExposureLog;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;

import java.util.Objects;

/**
 * Viewpager滑动监听类
 */
public class ExposureViewpagerListener implements ViewPager.OnPageChangeListener {
    /**
     * viewpager
     */
    protected ViewPager postView;
    /**
     * 曝光回调
     */
    private ExposureReportListener triggerListToReport;
    /**
     * 检测是否需要曝光的定时任务runnable
     */
    private Runnable spoorRunnable;
    /**
     * 触发曝光的时间间隔，默认值:500(ms)
     */
    private int timeInterval;
    /**
     * 当前item的位置
     */
    private int currentItemPosition;
    /**
     * 过滤器
     */
    private ExposureFilterHelper exposureFilterHelper = new ExposureFilterHelper();

    public ExposureViewpagerListener(ViewPager postView) {
        this.postView = postView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stays 0 until the first selection, so a report before any page change covers page 0.
        this.currentItemPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A new drag or settle cancels the check posted at the previous idle, so only a page left
        // in view for timeInterval is reported. For example, with 500 ms, swiping again after 200
        // ms reports nothing for the earlier page.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING://手指拖动滑动
            case ViewPager.SCROLL_STATE_SETTLING://释放手指后,滚走的状态
                if (postView != null && triggerListToReport != null) {
                    postView.removeCallbacks(spoorRunnable);
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE://没有滑动
                if (postView != null && triggerListToReport != null) {
                    postView.postDelayed(spoorRunnable, timeInterval);
                }
                break;
        }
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
        if(exposureFilterHelper == null) {
            return false;
        }
        exposureFilterHelper.clearExposureFilterArray();
        return true;

    }
    /**
     * 是否监听曝光,注册回调
     */
    public void setTriggerListToReport(ExposureReportListener triggerListToReport) {
        setTriggerListToReport(triggerListToReport, ExposureUtil.DEFAULT_TIME);
    }

    /**
     * 设置定时器的时间间隔
     */
    public void setTriggerListToReport(ExposureReportListener triggerListToReport, int timeInterval) {
        // Filter state is left as it is here; clearExposureFilter is the way to reset it.
        this.triggerListToReport = triggerListToReport;

        // Zero or negative intervals fall back to DEFAULT_TIME, for example -1 becomes 500 ms.
        if (timeInterval > 0) {
            this.timeInterval = timeInterval;
        } else {
            this.timeInterval = ExposureUtil.DEFAULT_TIME;
        }

        // Built once, so removeCallbacks cancels the same instance that postDelayed queued.
        if (spoorRunnable == null) {
            spoorRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Inside this runnable, the field is read, so later setter calls change
                        // what this check sees even though the runnable is built only once.
                        if (ExposureViewpagerListener.this.triggerListToReport == null) {
                            return;
                        }

                        if (postView == null) {
                            ExposureLog.e("postView is null");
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
     * 发送曝光事件
     */
    public void callReport() {
        // Throws NullPointerException when no listener is set. first and last both start as the
        // current page, so an unfiltered report covers exactly one position.
        Objects.requireNonNull(triggerListToReport, "you should set reportListener");
        int first = this.currentItemPosition;
        int last = this.currentItemPosition;
        if(exposureFilterHelper.isExposureFilter()){
            // If the filter moves first past the current page, the page is not sent.
            first = exposureFilterHelper.filterStart(first,last);
            last = this.currentItemPosition;
            if(first > last){
                return;
            }
        }
        triggerListToReport.triggerReport(first, last);
        // Recorded only after the listener call, so the next report can be narrowed against it.
        exposureFilterHelper.updateFilters(first,last);
    }

}
