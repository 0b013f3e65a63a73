/*
 * Toggles recording on each click inside the fragment's lifecycle scope. When idle, it logs a
 * start click and starts recording. Otherwise it stops recording and shows the exit dialog,
 * finishing the activity if the dialog returns true.
 */
package com.jalnelix.android.dance.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jalnelix.android.lib.ut.WDUT
import kotlinx.coroutines.launch

internal class RecordClickListener(private val fragment: CameraFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.lifecycleScope.launch {
            if (!fragment.recordController.isRecordingActive()) {
                WDUT.trackClickEvent("record", hashMapOf("type" to "1", "triggerType" to "0"))
                fragment.startRecording()
            } else {
                fragment.recordController.stopRecordingOnMain()
                // Cleared while the exit dialog is open and set back to true afterwards, on both
                // the exit and stay paths.
                fragment.recordTipDismissed = false
                val shouldExit = fragment.showRecordExitDialog()
                if (shouldExit) {
                    fragment.finishActivity()
                }
                fragment.idleView.visibility = View.VISIBLE
                fragment.recordTipDismissed = true
                WDUT.trackClickEvent("record", hashMapOf("type" to "0", "triggerType" to "0"))
            }
        }
    }
}
