package com.fenvolin.lib.analysis;

import com.qualator.framework.annotation.Export;

import java.util.HashMap;
import java.util.Map;

@Export
public class SwitchModelConfig {
    public int sdkSwitch = 1;           //是否上报, 1为上报，默认上报
    public int autoReportSwitch = 0;    //是否自动上报, 1为自动上报，0非自动上报
    public int crashSwitch = 0;         //崩溃日志开关 1打开监听，0为false 关闭监听
    public int uploadModel = 4;         //日志上报模式，默认为4

    /**
     * Not set by constructDefaultConfig, so the default config keeps 20, 30 and 50.
     */
    public int batchBiLogUploadCount = 20;          // bi 类数据 批量数据 触发上传条件
    public int batchCommonLogUploadCount = 30;      // 通用数据 批量数据 触发上传条件
    public int maxUploadCount = 50;                 // 单次上报的上报日志条数最大值

    public boolean isTestForbidden;                 // 是否禁止测试日志

    public Map<String, StatsConfig> apmConfigMap = new HashMap<>(); // 监控数据上传
}
