/*
 * Holds crop-screen state in a ViewModel: the chosen background material, the result URI as
 * observable LiveData, and the crop style.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial

class CropViewModel: ViewModel() {
    var bkgMaterial: PicBkgMaterial? = null
    var resultUri = MutableLiveData<Uri>()
    var cropStyle: CropStyle = AspectRatio2.CropDefaults
}
