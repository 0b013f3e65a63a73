/*
 * Creative service that processes one asset of the type it reports under a flow config. The
 * Callback type parameter lets an implementer require its own AssetCallback subtype for that asset
 * type.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import framework.service.CreativeService;

/**
 * Asset处理器, 负责对数据进行相关处理
 */
public interface AssetProcessor<Asset extends AssetInterface, Config extends FlowConfig, Callback extends AssetCallback<Asset>> extends CreativeService
{
    WDMediaAssetType getAssetType();
    /**
     * 对传入的Asset进行处理
     * @param asset
     * @param flowConfig
     * @param callback
     */
    void process(Asset asset, Config flowConfig, Callback callback);
}
