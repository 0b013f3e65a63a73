package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.graphics.Bitmap
import com.jalnelix.android.lib.media.image.ui.PicSetter

/**
 * Puts a newly picked picture into a layer through its setter.
 */
interface PicChanger {

    fun apply(activity: Activity, newBitmap: Bitmap, setter: PicSetter?)
}
