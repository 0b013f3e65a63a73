/*
 * Service2 contract that takes one stored asset of the type getAssetType reports, together with
 * its capture config, and answers through a callback typed to that asset.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import melrelor.service.Service2;

/**
 * 负责存图成功后的事件收口
 */
public interface AssetHandler<Asset extends AssetInterface, Config extends CaptureConfig, Callback extends AssetCallback<Asset>> extends Service2 {
    WDMediaAssetType getAssetType();

    void handle(Asset assetInfo, Config model, Callback callback);
}
