package com.jalnelix.android.lib.media.image

import com.jalnelix.android.lib.media.base.WDCaptureAssetType
import com.jalnelix.android.lib.media.base.flow.AssetListCallback
import com.jalnelix.android.lib.media.base.flow.CaptureAsset
import com.jalnelix.android.lib.media.base.flow.CaptureFlow
import com.jalnelix.android.lib.media.base.flow.FlowConfig

class PlaygroundCaptureService : CaptureAsset<FlowConfig> {

    override fun createFlow(config: FlowConfig?, params: MutableMap<Any, Any>?): CaptureFlow<*, out AssetListCallback<*>> {
        // A fresh view per call keeps the callback and delivered state separate for each flow.
        // Parameters arrive later through startWithParams.
        return PlaygroundCaptureView()
    }

    override fun getOrder(): Int {
        // Same order value as PictureSegmentCaptureService.
        return 100
    }

    override fun onRegister() {
    }

    override fun getServiceName(): String = "com.jalnelix.android.lib.media.image.PlaygroundCaptureService"

    companion object {
        const val RESULT_DATA_KEY = "result_data"
    }

    override fun getAssetType(): WDCaptureAssetType  =  WDCaptureAssetType.Playground
}
