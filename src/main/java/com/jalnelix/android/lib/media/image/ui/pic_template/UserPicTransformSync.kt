/*
 * Base for transforms that return the Bitmap directly; PicTransformApplier treats null as failure.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap

//将Source转换为bitmap
abstract class UserPicTransformSync<Source, TransParams>(

    params: TransParams

): CacheKeyProvider<Source, Bitmap> {
    abstract fun transformSync(source: Source): Bitmap?
}
