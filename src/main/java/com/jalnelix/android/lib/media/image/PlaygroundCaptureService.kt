/*
 * Registers the playground capture step in the capture flow as a FlowItem reporting the Playground
 * asset type and fixed priority 100.
 */
package com.jalnelix.android.lib.media.image

import com.jalnelix.android.lib.media.base.WDCaptureAssetType
import com.jalnelix.android.lib.media.base.flow.CaptureConfig
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep
import com.jalnelix.android.lib.media.base.flow.FlowItem

class PlaygroundCaptureService : FlowItem<CaptureConfig> {

    /**
     * Ignores config and params and returns a new PlaygroundCaptureView on each call.
     */
    override fun createStep(config: CaptureConfig?, params: MutableMap<*, *>?): CaptureFragmentStep<*, *> {
        return PlaygroundCaptureView()
    }

    override fun getPriority(): Int {
        return 100
    }

    /**
     * Keeps no state, so shutdown has nothing to release.
     */
    override fun shutdown() {
    }

    override fun getServiceName(): String = "com.jalnelix.android.lib.media.image.PlaygroundCaptureService"

    companion object {
        const val RESULT_DATA_KEY = "result_data"
    }

    override fun getAssetType(): WDCaptureAssetType  =  WDCaptureAssetType.Playground
}
