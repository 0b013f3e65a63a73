/*
 * Delivers a picked bitmap to the setter. When a source transform is set, it first runs the bitmap
 * through that transform and records the previous and new bitmaps in PicTemplateManager. Async
 * sources show a dialog until their callback arrives, sync sources run inline, and a null source
 * just stores and sets the bitmap.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.app.Activity
import android.graphics.Bitmap
import com.jalnelix.android.lib.media.image.ui.UserPicSetter
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.PicTemplateManager
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTemplateDialogHolder

//处理图片回填
class PicTransformApplier(
    private val cache: PicTemplateManager,
    private val source: CacheKeyProvider<*, *>?
) : TemplateApplier {
    
    override fun apply(activity: Activity, newBitmap: Bitmap, setter: UserPicSetter?) {
        val currentBitmap = setter?.getBitmap()
        // A source that is neither an async nor a sync transform matches no branch, so the setter
        // keeps its bitmap.
        when (source) {
            is UserPicTransformAsync<*, *> -> {
                updateCache(currentBitmap, newBitmap)
                PicTemplateDialogHolder.showDialog(activity) {
                    setter?.setBitmap(newBitmap)
                }
                
                // Unchecked: Source is erased, so the transform receives the Bitmap whatever
                // Source it declares.
                @Suppress("UNCHECKED_CAST")
                (source as UserPicTransformAsync<Bitmap, *>).transformAsync(newBitmap) { transformed ->
                    PicTemplateDialogHolder.dismissDialog()
                    if (transformed != null) {
                        // Only a successful transform links the result to its picked bitmap; on
                        // failure the picked bitmap is shown instead.
                        cache.updateBitmapPair(transformed, newBitmap)
                        setter?.setBitmap(transformed)
                    } else {
                        setter?.setBitmap(newBitmap)
                    }
                }
            }
            
            is UserPicTransformSync<*, *> -> {
                updateCache(currentBitmap, newBitmap)
                
                @Suppress("UNCHECKED_CAST")
                val transformed = (source as UserPicTransformSync<Bitmap, *>).transformSync(newBitmap)
                // A null result falls back to the picked bitmap, which the cache already holds.
                if (transformed != null) {
                    cache.updateBitmapPair(transformed, newBitmap)
                    setter?.setBitmap(transformed)
                } else {
                    setter?.setBitmap(newBitmap)
                }
            }
            
            null -> {
                cache.storeBitmap(currentBitmap, newBitmap)
                setter?.setBitmap(newBitmap)
            }
        }
    }
    
    private fun updateCache(bitmap: Bitmap?, newBitmap: Bitmap) {
        // A current bitmap goes through cache.transformBitmap before storing; null is stored as
        // is, as in the null-source branch.
        if (bitmap != null) {
            val transformed = cache.transformBitmap(bitmap)
            cache.storeBitmap(transformed, newBitmap)
        }
        if(bitmap == null){
            cache.storeBitmap(bitmap, newBitmap)
        }
    }
}
