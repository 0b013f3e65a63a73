/*
 * Builds a GPU filter from a filter material. It packs the material, the intensity and the
 * template flag into one apply-parameter object and passes that, with the Context, to the shared
 * image filter engine instance. @JvmStatic lets Java callers call createFilter directly on
 * FilterFactory.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams

object FilterFactory{
    @JvmStatic
    fun createFilter(context: Context, filterMaterial: FilterMaterial, intensity: Int, tplFilter: Boolean): GPUImageFilter {
        // Material, intensity and the template flag are wrapped into one FilterApplyParams.
        return ImageFilterEngine.getInstance().createFilterFromMaterial(context,
                FilterApplyParams.create(filterMaterial,intensity, tplFilter))
    }

}
