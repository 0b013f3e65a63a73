/*
 * Contract for a capture source: it reports its capture type and priority and creates a
 * CaptureFlowService from a request and params. Its default compareTo orders flows by ascending
 * priority, which getCaptureFlows relies on when sorting.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;

import framework.service.Service2;

import java.util.Map;

/**
 * 拍摄流接口
 */

public interface CaptureFlow<T extends CaptureRequest2> extends Service2, Comparable {

    /**
     * 拍摄类型
     */
    WDCaptureAssetType getCaptureType();

    /**
     *  拍摄流的优先级
     */
    int getPriority();



    /**
     * 创建流
     */
    CaptureFlowService createFlow(T request, Map params);

    default int comparePriority(CaptureFlow captureFlow) {
        return this.getPriority() - captureFlow.getPriority();
    }



    @Override
    default int compareTo(Object o) {
        return comparePriority((CaptureFlow) o);
    }
}
