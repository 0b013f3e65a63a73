/*
 * Holds the crop screen's state: an observable image Uri, the current CropState starting at
 * Default, and a chosen background material that is null until set.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalnelix.android.lib.media.materialbox.model.PicBkgMaterial

class UCropViewModel : ViewModel() {

    var uriLiveData : MutableLiveData<Uri> = MutableLiveData()

    var state: CropState = CropState.Default

    var material : PicBkgMaterial? = null
}
