/*
 * Publishes the selected picture template material to observers, and substitutes the origin
 * material when the input has no template.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterialList

class PicTemplateViewModel: ViewModel() {

    val materialLiveData: MutableLiveData<BizPicTemplateMaterial> = MutableLiveData()

    /**
     * This assigns LiveData.value, so it must be called on the main thread.
     */
    fun setMaterial(material: BizPicTemplateMaterial?) {
        if (material != null && material.pictureTemplateMaterial != null) {
            materialLiveData.value = material
        } else {
            // A null material or a null pictureTemplateMaterial both lead here, wrapped with an
            // empty string.
            materialLiveData.value = BizPicTemplateMaterial(PictureTemplateMaterialList.getOriginMaterial(), "")
        }
    }
}
