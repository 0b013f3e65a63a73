/*
 * Plain holder for one monitoring entry's settings, filled by StatisticsConfigManager's
 * constructStatsConfig or by parsed config; toString lists every field.
 */
package com.fenvolin.lib.analysis;

public class StatsConfig {
    public String key;
    public boolean isOpen = true; // 日志开关 true=开启 false=关闭
    public int sampleRate = 100;  // 采样率 0~100,取100代表全部采样
    public int level = 0;         // 日志级别
    /**
     * Stays 0 unless a positive value is supplied, since constructStatsConfig only copies values
     * above zero.
     */
    public int initialDelay = 0;  // 日志上报时间，收集一定时间后开始收集了执行上报
    public int delay = 0;         // 日志上报频率
    public boolean testForbidden = false; // 是否禁止上报

    @Override
    public String toString() {
        return "StatsConfig{" +
                "delay=" + delay +
                ", isOpen=" + isOpen +
                ", sampleRate=" + sampleRate +
                ", level=" + level +
                ", key='" + key + '\'' +
                ", initialDelay=" + initialDelay +
                ", testForbidden=" + testForbidden +
                '}';
    }
}
