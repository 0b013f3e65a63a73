package com.jalnelix.android.dance.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jalnelix.android.lib.ut.WDUT
import kotlinx.coroutines.launch

internal class RecordClickListener(private val fragment: CameraFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // lifecycleScope cancels this coroutine when the fragment is destroyed, including while
        // the exit dialog is awaited.
        fragment.lifecycleScope.launch {
            if (!fragment.recordController.isRecording) {
                WDUT.trackClickEvent("record", hashMapOf("type" to "1", "triggerType" to "0"))
                fragment.startRecording()
            } else {
                fragment.recordController.stopRecording()
                // The tip flag stays false while the exit dialog is open and becomes true once it
                // closes.
                fragment.isRecordTipDismissed = false
                val shouldExit = fragment.showRecordExitDialog()
                if (shouldExit) {
                    fragment.handleBackClick()
                }
                fragment.idleView.visibility = View.VISIBLE
                fragment.isRecordTipDismissed = true
                // Type "1" is logged on start and "0" on stop.
                WDUT.trackClickEvent("record", hashMapOf("type" to "0", "triggerType" to "0"))
            }
        }
    }
}
