package com.jalnelix.android.lib.media.image.ui

import android.graphics.Bitmap

/**
 * Reads and replaces the picture that one user layer shows.
 */
interface PicSetter {

    fun getBitmap(): Bitmap?

    fun setBitmap(bitmap: Bitmap?)
}
