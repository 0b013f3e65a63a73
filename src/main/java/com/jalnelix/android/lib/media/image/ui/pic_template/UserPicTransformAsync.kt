/*
 * Base for transforms that deliver their Bitmap later through a callback and can be cancelled.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap

//将Source转换为bitmap
abstract class UserPicTransformAsync<Source, TransParams>(

    params: TransParams

): CacheKeyProvider<Source, Bitmap> {
    abstract fun transformAsync(source: Source, callback: (Bitmap?) -> Unit): Cancellable2
}
