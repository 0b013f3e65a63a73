/*
 * Switches a template's dynamic filter when run. For a FilterContext filter whose material has
 * filterType 1, on a template with a background layer, it makes sure a full-size filter overlay
 * exists and swaps in a new DynFilterManager tied to the context's lifecycle. That manager then
 * shows the material over the background layer's loaded bitmap. Any other FilterContext filter
 * tears down the current manager. A filter that is not a FilterContext leaves the template
 * untouched.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.jalnelix.android.lib.media.image.data.FilterContext
import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter
import com.jalnelix.android.lib.media.image.ui.DynFilterManager
import com.jalnelix.android.lib.media.materialbox.model.PicTmpImageInfo

/**
 * 滤镜 runnable
 */
internal class PicTemplateFilterRunnable(
        private val filter: GPUImageFilter,
        private val layer: UserPicLayer,
        private val template: PicTemplate,
        private val bitmap: Bitmap,
        private val imageInfo: PicTmpImageInfo
) : Runnable {

    override fun run() {
        if (filter is FilterContext) {
            val filterInfo = filter.getDynFilterInfo()
            val material = filterInfo?.filterMaterial
            if (material != null && material.filterType == 1 && template.backgroundLayer != null) {
                // The overlay is created only on the first matching run and reused afterwards.
                if (template.filterLayer == null) {
                    val filterLayer = FrameLayout(template.context)
                    template.filterLayer = filterLayer
                    val layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    template.addView(filterLayer, layoutParams)
                }
                // The previous manager is detached, released and unregistered before replacement,
                // so it no longer holds the surface or gets lifecycle events.
                template.dynFilterManager?.let {
                    it.detachSurface()
                    it.release()
                    if (template.context is LifecycleOwner) {
                        (template.context as LifecycleOwner).lifecycle.removeObserver(it)
                    }
                }
                val filterManager = DynFilterManager(template.filterLayer!!)
                template.dynFilterManager = filterManager
                // Registration is skipped when the context is not a LifecycleOwner.
                if (template.context is LifecycleOwner) {
                    (template.context as LifecycleOwner).lifecycle.addObserver(filterManager)
                }
                filterManager.show(material,
                        template.backgroundLayer!!.getLoadedBitmap(),
                        template)
            } else {
                // Reached when the material is missing, its type is not 1, or there is no
                // background layer.
                template.dynFilterManager?.let {
                    it.detachSurface()
                    it.release()
                    if (template.context is LifecycleOwner) {
                        (template.context as LifecycleOwner).lifecycle.removeObserver(it)
                    }
                }
                template.dynFilterManager = null
            }
        }
    }
}
