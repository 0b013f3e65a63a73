/*
 * Holds the segment editor's state as separate LiveData fields, plus a color list taken from the
 * current bitmap. snapshotParams copies the current LiveData values into a pending EditParams.
 * applyPendingParams later pushes that copy into paramsLiveData and the separate fields, then
 * discards it. Restoring a state therefore needs the calls in that order. Calling apply with no
 * snapshot pending only clears the pending value.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.image.PhotoPickerLauncher
import com.jalnelix.android.lib.media.image.ucrop.AspectRatio2
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial
import melrelor.bitmap2.PaletteColorExtractor

class SegmentViewModel : ViewModel() {

    companion object {
        val sampleOrder = intArrayOf(1, 5, 2, 4, 3)
    }

    /**
     * Holds one set of edit values. Its defaults (index -1, opacity 1, scale 0, default crop) stay
     * in place for any LiveData that had no value when the snapshot was taken.
     */
    class EditParams {
        var index = -1
        var text: String? = null
        var fontName: String? = null
        var opacity = 1f
        var scale = 0f
        var crop: AspectRatio2 = AspectRatio2.CropDefaults
    }

    var imageSource: PhotoPickerLauncher? = null

    // Setting a bitmap extracts its palette and appends the preset text colors
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            // The colors come back through a callback, so right after this setter returns, colors
            // may still be null or still hold the previous bitmap's values.
            PaletteColorExtractor.extractPaletteDefault(value!!, object : PaletteColorExtractor.ColorCallback {
                override fun onColorsExtracted(colors: ArrayList<Int>) {
                    val palette = colors.toIntArray()
                    val textColors = SdkContext.getContext().resources.getStringArray(R.array.text_colors)
                    // The extracted palette comes first, followed by the preset colors parsed from
                    // the text_colors string array. Color.parseColor throws on any entry it cannot
                    // parse.
                    this@SegmentViewModel.colors = palette + textColors.map { Color.parseColor(it) }.toIntArray()
                }
            })
        }

    /**
     * A plain field rather than LiveData, so observers are not told when extraction finishes.
     */
    var colors: IntArray? = null

    val indexLiveData = MutableLiveData<Int>()
    val textLiveData = MutableLiveData<String?>()
    val fontNameLiveData = MutableLiveData<String?>()
    val backgroundLiveData = MutableLiveData<PicBkgMaterial?>()
    val opacityLiveData = MutableLiveData<Float>()
    val cropLiveData = MutableLiveData<AspectRatio2>()
    val scaleLiveData = MutableLiveData<Float>()

    val paramsLiveData = MutableLiveData<EditParams>()

    private var pendingParams: EditParams? = null

    fun snapshotParams() {
        val params = EditParams()
        pendingParams = params
        textLiveData.value?.also { params.text = it }
        indexLiveData.value?.also { params.index = it }
        scaleLiveData.value?.also { params.scale = it }
        fontNameLiveData.value?.also { params.fontName = it }
        cropLiveData.value?.also { params.crop = it }
        params.fontName = fontNameLiveData.value
        opacityLiveData.value?.also { params.opacity = it }
    }

    fun applyPendingParams() {
        // Text and font name overwrite the live values only when they are non-null. Scale,
        // opacity, index and crop are always written, including their defaults.
        pendingParams?.also {
            this.paramsLiveData.value = it
            this.scaleLiveData.value = it.scale
            it.text?.also { this.textLiveData.value = it }
            it.fontName?.also { this.fontNameLiveData.value = it }
            this.opacityLiveData.value = it.opacity
            this.indexLiveData.value = it.index
            this.cropLiveData.value = it.crop
        }
        pendingParams = null
    }
}
