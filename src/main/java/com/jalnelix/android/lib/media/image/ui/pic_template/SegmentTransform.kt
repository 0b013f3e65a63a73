/*
 * Cuts out the subject of a Bitmap or an image path through the default ImageSegment engine. It
 * builds a request, optionally sized by the style, and starts the segmentation. The caller gets
 * back a handle that shares a cancel flag with the engine callbacks. The callback receives the
 * cutout bitmap, or null on error; once the handle is cancelled, it receives neither.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap
import com.jalnelix.android.lib.client.core.ApplicationCompat
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.imagesegment.ImageSegment
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 抠图的转换器
 */
abstract class SegmentTransform<Source>(
    params: SegmentStyle,
) : UserPicTransformAsync<Source, SegmentStyle>(params) {

    /**
     * Starts as a default style, and init then replaces it with the constructor's style.
     */
    private var params = SegmentStyle()

    init {
        this.params = params
    }

    override fun transformAsync(input: Source, callback: (Bitmap?) -> Unit): Cancellable2 {
        val request: ImageSegment.SegmentRequestBuilder
        // set by the returned job to drop a late result
        val cancel = Ref.BooleanRef()
        cancel.element = false
        // Only Bitmap and String inputs are supported. Any other type throws in debuggable builds;
        // otherwise a File-based request is built.
        request = when (input) {
            is Bitmap -> {
                ImageSegment.SegmentRequestBuilder(input)
            }
            is String -> {
                ImageSegment.SegmentRequestBuilder(input)
            }
            else -> {
                if (ApplicationCompat.isDebuggable()) {
                    throw RuntimeException("\u4e0d\u652f\u6301\u7684\u62a0\u56feinput\u5165\u53c2\u7c7b\u578b:$input")
                }
                ImageSegment.SegmentRequestBuilder(File(""))
            }
        }
        // Width and height are set together, and only when width is positive; otherwise the
        // request keeps its own defaults.
        if (params.width > 0) {
            request.setWidth(params.width)
            request.setHeight(params.height)
        }
        // False requests the full cutout image, not an alpha mask only.
        request.setAlphaOnly(false)
        ImageSegment.getDefault().segment(request.build(), object : ImageSegment.SegmentCallback {
            override fun onSuccess(segmentResult: ImageSegment.SegmentResult) {
                // A cancelled job drops its result; onError likewise delivers nothing once the
                // job is cancelled.
                if (cancel.element) {
                    return
                }
                DebugLogger.logWithTag("SegmentTransform", "onSuccess > $segmentResult")
                val bitmap: Bitmap = segmentResult.bitmap
                callback(bitmap)
            }

            override fun onError(e: Throwable?) {
                DebugLogger.logWithTag("SegmentTransform", "exception > ${e?.message}")
                if (cancel.element) {
                    return
                }
                callback(null)
            }
        })
        // The handle shares the same Ref, so cancelling it flips the flag read in both callbacks.
        return SegmentCancelHandle(cancel)
    }
}
