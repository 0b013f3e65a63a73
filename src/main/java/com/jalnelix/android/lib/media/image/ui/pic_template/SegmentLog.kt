/*
 * Log tag shared by the segment transforms' success and error logs.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

object SegmentLog {
    const val TAG = "SegmentTransform"
}
