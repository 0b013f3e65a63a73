/*
 * One generated frame: its bitmap, possibly null, its time in ms and its index.
 */
package com.jalnelix.android.lib.media.ugckit

import android.graphics.Bitmap

data class ThumbnailInfo(val bitmap: Bitmap?, val times: Long, val index: Int)
