/*
 * Holds optional filter, beauty and effect settings. applyToCamera pushes whichever are present
 * onto a CameraControl, in order: filter, then beauty, then effect material. Each step is skipped
 * when its inputs are null, and the material step is also skipped when the id is empty.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.models

import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.ugckit.camera.CameraControl
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams
import melrelor.filter.MaskBlendFilter

/**
 * 拍摄时的滤镜、美颜及特效配置
 */
class BeautyFilterConfig (
    var filter: FilterApplyParams? = null,
    var beautyParams: BeautyParams? = null,
    var mixLevel: Int? = null,
    var materialId: String? = null
){
    fun applyToCamera(camera: CameraControl) {
        if (filter != null) {
            camera.setFilter(buildBeautyParams())
        }
        // Beauty is applied only when both the params and the mix level are set.
        if (beautyParams != null && mixLevel != null) {
            camera.updateBeauty(beautyParams!!, mixLevel!!)
        }
        if (materialId != null && materialId!!.isNotEmpty()) {
            camera.setEffectMaterial(toMaterial())
        }
    }

    /**
     * Relies on filter being non-null, which the check in applyToCamera ensures. The bitmap is
     * decoded from the material path only when a material exists, while the mix level is copied
     * either way.
     */
    private fun buildBeautyParams(): BeautyParams {
        var params = BeautyParams()
        if (filter?.filterMaterial != null) {
            params.filterMaterial = filter?.filterMaterial
            params.mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filter?.filterMaterial?.path)
        }
        params.mFilterMixLevel = filter!!.mixLevel
        return params
    }

    fun toMaterial(): MaskBlendFilter {
        return MaskBlendFilter(materialId, null)
    }
}
