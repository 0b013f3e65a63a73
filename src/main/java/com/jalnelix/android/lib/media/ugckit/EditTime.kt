/*
 * Holds a cut range; e.g. start 1000, end 4000 gives duration 3000.
 */
package com.jalnelix.android.lib.media.ugckit

data class EditTime(val cutStartTime: Long, val cutEndTime: Long) {

    val duration: Long get() = cutEndTime - cutStartTime

}
