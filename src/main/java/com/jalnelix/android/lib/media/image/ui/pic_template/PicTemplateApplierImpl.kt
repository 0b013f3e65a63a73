/*
 * Replaces the picture in a template layer. The bitmap the setter currently shows is recorded in
 * the layer cache with the newly picked bitmap. If a transformer is present, the picked bitmap is
 * then run through it, asynchronously or synchronously. The result goes back to the setter; when
 * the transform yields null, the picked bitmap is shown instead. When the transform succeeds, its
 * output is paired with the picked original in the cache through replaceBitmap.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.graphics.Bitmap
import com.jalnelix.android.lib.media.image.ui.PicSetter
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayerHolder
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.LoadingDialogHelper

/**
 * 更换用户的图片
 */
internal class PicTemplateApplierImpl(
    private val cache: UserPicLayerHolder,
    private val transformer: CacheKeyProvider<*, *>?,
) : PicChanger {

    /**
     * The casts only narrow the input type to Bitmap; the is-checks have already fixed the
     * transformer kind.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(activity: Activity, newBitmap: Bitmap, setter: PicSetter?) {
        // Read before anything changes, so it still names the picture being replaced.
        val oldBitmap = setter?.getBitmap()
        val shadowTransformer = transformer
        if (shadowTransformer is UserPicTransformAsync<*, *>) {
            shadowTransformer as UserPicTransformAsync<Bitmap, *>
            replaceCache(oldBitmap, newBitmap)
            // The dialog stays up until the callback, which dismisses it for both a result and a
            // null.
            LoadingDialogHelper.show(activity, ApplyLoadingAction(setter, newBitmap))
            shadowTransformer.transformAsync(newBitmap) {
                LoadingDialogHelper.dismiss()
                if (it != null) {
                    cache.replaceBitmap(it, newBitmap)
                    setter?.setBitmap(it)
                } else {
                    setter?.setBitmap(newBitmap)
                }
            }
        } else if (shadowTransformer is UserPicTransformSync<*, *>) {
            shadowTransformer as UserPicTransformSync<Bitmap, *>
            replaceCache(oldBitmap, newBitmap)
            val tmp = shadowTransformer.transformSync(newBitmap)
            // A null transform result falls back to showing the uncut picked bitmap, which the
            // cache already holds.
            if (tmp != null) {
                cache.replaceBitmap(tmp, newBitmap)
                setter?.setBitmap(tmp)
            } else {
                setter?.setBitmap(newBitmap)
            }
        } else if (shadowTransformer == null) {
            cache.putBitmap(oldBitmap, newBitmap)
            setter?.setBitmap(newBitmap)
        }
    }

    /**
     * With a previous picture, the cache's entry for it is looked up and stored against the new
     * original; with none, null is passed as the previous entry.
     */
    private fun replaceCache(oldOri: Bitmap?, newOri: Bitmap) {
        if (oldOri != null) {
            // 把图片从缓存的bitmapList替换
            val keepBitmap = cache.findBitmap(oldOri)
            cache.putBitmap(keepBitmap, newOri)
        }
        if (oldOri == null) {
            cache.putBitmap(oldOri, newOri)
        }
    }
}
