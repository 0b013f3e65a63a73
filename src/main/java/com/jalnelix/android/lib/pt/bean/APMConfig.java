package com.jalnelix.android.lib.pt.bean;

/**
 * APM 配置
 */
public class APMConfig {
    /**
     * 页面性能采集
     */
    public boolean pageEnable;

    /**
     *  Application not responding (ANR) 采集
     */
    public boolean anrEnable;
}
