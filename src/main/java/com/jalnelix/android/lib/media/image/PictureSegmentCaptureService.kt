/*
 * Plugs the picture-segment capture step into the capture flow as a FlowItem with fixed priority
 * 100 and the PicSegment asset type.
 */
package com.jalnelix.android.lib.media.image

import com.jalnelix.android.lib.media.base.WDCaptureAssetType
import com.jalnelix.android.lib.media.base.flow.CaptureConfig
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep
import com.jalnelix.android.lib.media.base.flow.FlowItem

/**
 * 抠图
 */
class PictureSegmentCaptureService : FlowItem<CaptureConfig> {

    /**
     * Config and params are ignored; every call builds a fresh PictureSegmentCaptureView.
     */
    override fun createStep(config: CaptureConfig?, params: MutableMap<*, *>?): CaptureFragmentStep<*, *> {
        return PictureSegmentCaptureView()
    }

    override fun getPriority(): Int {
        return 100
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun shutdown() {
    }

    override fun getAssetType(): WDCaptureAssetType  =  WDCaptureAssetType.PicSegment

    override fun getServiceName(): String = "com.jalnelix.android.lib.media.image.PictureSegmentEditService"

    companion object {
        const val RESULT_DATA_KEY = "result_data"
    }
}
