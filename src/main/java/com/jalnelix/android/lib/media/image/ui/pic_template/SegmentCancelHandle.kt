package com.jalnelix.android.lib.media.image.ui.pic_template

import kotlin.jvm.internal.Ref

/**
 * Handle of one segment request: cancel sets the shared flag, so a late success is dropped.
 */
class SegmentCancelHandle(private val cancelled: Ref.BooleanRef) : Cancellable2 {

    override fun cancel() {
        cancelled.element = true
    }
}
