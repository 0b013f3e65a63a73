package com.jalnelix.android.lib.media.image

import com.jalnelix.android.lib.media.base.WDCaptureAssetType
import com.jalnelix.android.lib.media.base.flow.AssetListCallback
import com.jalnelix.android.lib.media.base.flow.CaptureAsset
import com.jalnelix.android.lib.media.base.flow.CaptureFlow
import com.jalnelix.android.lib.media.base.flow.FlowConfig

/**
 * 抠图
 */
class PictureSegmentCaptureService : CaptureAsset<FlowConfig> {

    override fun createFlow(config: FlowConfig?, params: MutableMap<Any, Any>?): CaptureFlow<*, out AssetListCallback<*>> {
        // Each call returns a fresh view. config and params are not passed to it.
        return PictureSegmentCaptureView()
    }

    override fun getOrder(): Int {
        // Same order value as PlaygroundCaptureService.
        return 100
    }

    override fun onRegister() {
    }

    override fun getAssetType(): WDCaptureAssetType  =  WDCaptureAssetType.PicSegment

    override fun getServiceName(): String = "com.jalnelix.android.lib.media.image.PictureSegmentEditService"

    companion object {
        const val RESULT_DATA_KEY = "result_data"
    }
}
