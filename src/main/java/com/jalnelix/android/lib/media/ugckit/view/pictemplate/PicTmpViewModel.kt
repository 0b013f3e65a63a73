/*
 * Holds the picture template material that observers of materialLiveData react to. When no usable
 * material is given, it falls back to the origin material with an empty string.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterialList

class PicTmpViewModel : ViewModel() {

    val materialLiveData = MutableLiveData<BizPicTemplateMaterial>()

    /**
     * Both a null material and a material with a null pictureTemplateMaterial take the fallback,
     * so observers never receive null from this method.
     */
    fun updateMaterial(material: BizPicTemplateMaterial?) {
        if (material == null || material.pictureTemplateMaterial == null) {
            materialLiveData.value = BizPicTemplateMaterial(PictureTemplateMaterialList.getOriginMaterial(), "")
            return
        }
        materialLiveData.value = material
    }


}
