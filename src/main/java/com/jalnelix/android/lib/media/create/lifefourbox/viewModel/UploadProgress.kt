/*
 * Holds three upload progress values along with start, error and result-URL fields, and combines
 * the three into one overall figure.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import melrelor.image.MediaLog

class UploadProgress(
    var progress1: Int = 0,
    var progress2: Int = 0,
    var progress3: Int = 0,
    var isStart: Boolean = false,
    var isError: Boolean = false,
    var resultUrl: String? = null
) {
    fun getAllProgress(): Int {
        // 49 plus one sixth of the sum, using integer division; three values of 100 give 99, and
        // 10, 0, 0 give 50.
        return (49 + (progress1 + progress2 + progress3) / 6).apply {
            MediaLog.info("<><> UploadIng getAllProgress ${this} progress1 ${progress1} progress2 ${progress2} progress3 ${progress3}");
        }
    }
}
