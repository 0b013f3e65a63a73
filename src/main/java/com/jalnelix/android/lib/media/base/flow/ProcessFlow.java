/*
 * Contract that runs one asset through processing with a config and a typed callback.
 * MediaFlowManager.findProcessFlow selects it by matching getAssetType.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;

import framework.service.Service2;

public interface ProcessFlow<Asset extends AssetInterface, Config extends CaptureRequest2, Callback extends ProcessCallback<Asset>> extends Service2 {
    /**
     * 需要处理的素材类型
     */
    WDMediaAssetType getAssetType();

    /**
     * 素材获得后执行流处理
     */
    void run(Asset input, Config config, Callback callback);
}
