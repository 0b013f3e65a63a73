/*
 * Cuts out an image given as a Bitmap or a path string using the shared ImageSegment instance and
 * passes the resulting bitmap, or null on error, to a callback. Subclasses fix the Source type and
 * supply the cache key, while this class builds the request from TransformParams. Cancelling only
 * sets a flag, so segmentation still runs but its outcome is not passed to the callback once the
 * flag is set.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap
import com.jalnelix.android.lib.client.core.ApplicationCompat
import com.jalnelix.android.lib.media.base.util.Logger2
import com.jalnelix.android.lib.media.imagesegment.ImageSegment
import com.jalnelix.android.lib.media.imagesegment.ImageSegment.SegmentCallback
import com.jalnelix.android.lib.media.imagesegment.ImageSegment.SegmentRequestBuilder
import java.io.File

abstract class BaseSegmentTransform<Source>(
    params: TransformParams
): UserPicTransformAsync<Source, TransformParams>(params) {
    /**
     * Replaced by the constructor argument in init before any method can read it.
     */
    private var params = TransformParams()

    init {
        this.params = params
    }

    override fun transformAsync(source: Source, callback: (Bitmap?) -> Unit): Cancellable2 {
        // Shared by the segment callbacks and the returned Cancellable2, so cancel still takes
        // effect after this method has returned.
        var cancelled = false
        // Other source types throw only in debuggable builds.
        val builder: SegmentRequestBuilder = when (source) {
            is Bitmap -> {
                SegmentRequestBuilder(source)
            }

            is String -> {
                SegmentRequestBuilder(source)
            }

            else -> {
                if (ApplicationCompat.isDebuggable()) {
                    throw RuntimeException("不支持的抠图input入参类型:" + source)
                }
                SegmentRequestBuilder(File(""))
            }
        }
        // With width 0, the TransformParams default, no size is set on the request.
        if(params.width > 0){
            builder.setWidth(params.width)
            builder.setHeight(params.color)
        }
        builder.setAlphaOnly(false)
        ImageSegment.getDefault().segment(builder.build(), object : SegmentCallback {
            override fun onSuccess(segmentResult: ImageSegment.SegmentResult) {
                // A cancelled request drops its result. onError likewise delivers nothing
                // once the flag is set.
                if(cancelled){
                    return
                }
                Logger2.logWithTag(SegmentLog.TAG, "onSuccess > " + segmentResult)
                val segmentBitmap: Bitmap = segmentResult.bitmap
                callback(segmentBitmap)
            }

            override fun onError(e: Throwable?) {
                // Logged even after cancel; only the callback is skipped.
                Logger2.logWithTag(SegmentLog.TAG, "exception > " + e?.message)
                if(cancelled){
                    return
                }
                callback(null)
            }
        })
        return object : Cancellable2 {
            override fun cancel() {
                cancelled = true
            }
        }
    }
}
