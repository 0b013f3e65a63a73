package com.jalnelix.android.lib.media.base.flow;

import android.content.Context;

import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import java.util.List;
import java.util.Map;

import melrelor.service.Service2;

/**
 * 处理选取照片后的逻辑
 */
public interface AssetListProcessor<C extends CaptureConfig, A extends BaseAsset> extends Service2 {

    WDMediaAssetType getAssetType();
    /**
     * No-op by default and not routed to process.
     */
    default void processWithConfig(Context context, List<A> list, int index, C config, FlowCallback<A> callback){
    }

    /**
     * Forwards to processWithRatio and drops hideLoading. Both defaults do nothing, so an implementation
     * must override one of them.
     */
    default void processAll(Context context, List<A> list, boolean shouldCrop,int ratioIndex,
            double customRatio,boolean hideLoading, FlowCallback<A> callback) {
        processWithRatio(context,list,shouldCrop,ratioIndex,customRatio,callback);
    }

    /**
     * 控制对选择的素材的处理结果聚合
     *
     * @param list     在多选时，此参数代表当前被选中的素材
     * @param index    当前处理的 position
     */
    void process(Context context, List<A> list, int index, boolean b, C model, Map params, FlowCallback<A> callback);

    default void processWithRatio(Context context, List<A> list, boolean shouldCrop, int ratioIndex,
            double customRatio, FlowCallback<A> callback){
    }
}
