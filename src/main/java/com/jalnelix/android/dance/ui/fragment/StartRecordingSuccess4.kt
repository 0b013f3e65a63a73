/*
 * Builds the callback run when recording starts finalizing, acting only while the fragment is
 * added. It stamps lastBeatTime, which onVideoSaved uses to pad its wait, and shows a loading
 * dialog kept in loadingDialog. A coroutine stored in downloadJob then advances the dialog's
 * progress every 50 ms until onVideoSaved cancels it or the scope ends.
 */
package com.jalnelix.android.dance.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.jalnelix.android.dance.ui.dialog.LoadingDialogFragment
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal fun CameraFragment.onRecordingFinalizing(): () -> Unit = {
    if (isAdded) {
        // 记录收尾开始时间
        lastBeatTime = System.currentTimeMillis()
        // 显示收尾进度对话框
        val dlg = LoadingDialogFragment.create(0, "", false)
        loadingDialog = dlg
        dlg.show(parentFragmentManager, "record_finalize_dialog")
        // Cancels any earlier loop so only one job drives the dialog.
        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch {
            val totalMs = segmentDurationMs
            val startMs = System.currentTimeMillis()
            var lastP = 0
            while (isActive) {
                val elapsed = System.currentTimeMillis() - startMs
                // 曲段时长内推进到90%，之后每200ms加1，最多到99%
                val p = if (elapsed <= totalMs) {
                    ((elapsed * 90) / totalMs).toInt()
                } else {
                    val extra = ((elapsed - totalMs) / 200).toInt()
                    extra.coerceAtMost(9) + 90
                }.coerceIn(0, 99)
                // The dialog is updated only when the percentage changes, not on every 50 ms tick.
                if (p != lastP) {
                    loadingDialog?.setProgress(p)
                    lastP = p
                }
                kotlinx.coroutines.delay(50)
            }
        }
    }
}
