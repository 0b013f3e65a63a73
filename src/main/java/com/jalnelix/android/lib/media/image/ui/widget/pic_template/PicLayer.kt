/*
 * Declares what a picture layer exposes: setting, checking and clearing its bitmap and image info,
 * handling touch events, recording a last rotation, and releasing.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.graphics.Bitmap
import android.view.MotionEvent
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo

interface PicLayer {

    fun clearPic()

    fun hasPic() :Boolean

    fun handleTouch(event: MotionEvent): Boolean

    fun setPicBitmap(bitmap: Bitmap, enableLighter: Boolean)

    fun setPicInfo(image: ImageInfo)

    fun setLastRotation(lastRotation: Float)

    fun release()

}
