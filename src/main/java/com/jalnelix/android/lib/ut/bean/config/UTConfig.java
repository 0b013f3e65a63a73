/*
 * Plain holder for logging settings. It has switches for logging and for reporting, maps of
 * per-event priority and batch size, a sampling list, durations for session, pause and report
 * interval, a failure count, a self sample rate, and the memory type as a string. Only the two
 * switches have defaults, both true; the maps and the list start null, and the ints start at 0.
 */
package com.jalnelix.android.lib.ut.bean.config;

import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Export
public class UTConfig implements Serializable {

    /**
     * Desc:日志系统是否启用,默认启用
     */
    public boolean utEnabled = true;

    /**
     * Desc:日志上报是否启用, 默认可上报
     */
    public boolean utReportEnabled = true;

    /**
     * Desc:日志事件优先级Map
     */
    public Map<String, Integer> utEventPriorityMap;

    /**
     * Desc:session时效时间
     */
    public int utSessionRefreshDuration;

    /**
     * Desc:日志事件批量上报数量
     */
    public HashMap<String, Integer> utBatchReportCountMap;

    /**
     * Desc:日志事件采样率
     */
    public ArrayList<Sampling> utSampleRateList;

    /**
     * Desc:日志上报失败后的暂停时长
     */
    public int utPauseDurationOfFailed;

    /**
     * Desc:业务埋点进行流控的自身采样率, 单位为: %
     */
    public int utSelfSampleRate;

    /**
     * Desc:上报失败次数, 大于0
     */
    public int utContinueReportFailedCount;

    /**
     * Desc:上报间隔时间
     */
    public int utReportInterval;

    /**
     * Desc:UT缓存的类型
     */
    public String utMemoryType;

    /**
     * Prints every field, with utMemoryType in quotes; maps and the list that are null print as
     * null.
     */
    @Override
    public String toString() {
        return "UTConfig{" +
                "utEnabled=" + utEnabled +
                ", utReportEnabled=" + utReportEnabled +
                ", utEventPriorityMap=" + utEventPriorityMap +
                ", utSessionRefreshDuration=" + utSessionRefreshDuration +
                ", utBatchReportCountMap=" + utBatchReportCountMap +
                ", utSampleRateList=" + utSampleRateList +
                ", utPauseDurationOfFailed=" + utPauseDurationOfFailed +
                ", utSelfSampleRate=" + utSelfSampleRate +
                ", utContinueReportFailedCount=" + utContinueReportFailedCount +
                ", utReportInterval=" + utReportInterval +
                ", utMemoryType='" + utMemoryType + '\'' +
                '}';
    }
}
