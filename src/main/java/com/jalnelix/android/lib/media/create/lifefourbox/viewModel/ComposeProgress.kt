/*
 * Tracks three stage progress values, plus start and error flags, and reports one combined figure.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import melrelor.image.MediaLog

class ComposeProgress(var progress1: Int = 0, var progress2: Int = 0, var progress3: Int = 0, var isStart: Boolean = false, var isError: Boolean = false) {
    // Average of the three stage progresses, halved
    fun getAllProgress(): Int {
        MediaLog.info("<><>  ComposeIng getAllProgress ${(progress1 + progress2 + progress3) / 3 / 2 } progress1 $progress1 progress2 $progress2 progress3 $progress3")
        // Integer division truncates at each step: 100, 50 and 30 give 180/3 = 60, then 30. Three
        // stages at 100 reach only 50.
        return (progress1 + progress2 + progress3) / 3 / 2
    }
}
