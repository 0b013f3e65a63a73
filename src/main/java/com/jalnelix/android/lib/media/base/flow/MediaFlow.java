/*
 * Contract for processing captured assets of one media type and reporting through a FlowCallback.
 * Only process must be implemented; onPrepare and onRecord default to doing nothing.
 * MediaFlowManager selects an implementation by comparing getAssetType with an asset's type or
 * with a fixed type.
 */
package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import framework.service.Service2;

import java.util.List;
import java.util.Map;

/**
 * 多媒体素材处理流接口
 */

public interface MediaFlow<C extends CaptureRequest2, A extends BaseAsset> extends Service2 {

    /**
     * 需要处理的素材类型
     */
    WDMediaAssetType getAssetType();

    /**
     * 素材获得后执行流处理
     */
    void process(Context context, List<A> assets, int processType, boolean deleteSrcAssets, C request, Map params, FlowCallback<A> callback);

    /**
     * 处理前预处理
     */
    default void onPrepare(Context context, List<A> assets, int processType, C request,  FlowCallback<A> callback){

    }

    default void onRecord(Context context, List<A> assets,boolean isStart, int sceneIndex , double duration, FlowCallback<A> callback){

    }

}
