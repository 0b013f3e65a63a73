/*
 * Handle an async transform returns so its caller can cancel it.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

interface Cancellable2 {
    fun cancel()
}
