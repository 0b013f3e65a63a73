/*
 * Builds the video-saved callback, which runs in lifecycleScope and closes out the finalize
 * progress started by onRecordingFinalizing. It holds the dialog until at least segmentDurationMs
 * has passed since lastBeatTime, shows 100%, dismisses it and cancels the progress job. It then
 * restores recordEffect, detaches the secondary surface, and either opens the publish page or
 * navigates to preview with the path.
 */
package com.jalnelix.android.dance.ui.fragment

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import com.jalnelix.android.dance.R
import com.jalnelix.android.dance.util.Log
import kotlinx.coroutines.launch

internal fun CameraFragment.onVideoSaved(): (String) -> Unit = { outputPath ->
    lifecycleScope.launch {
        // 确保进度条至少运行满曲段时长后再结束
        val elapsedMs = System.currentTimeMillis() - lastBeatTime
        // E.g. segmentDurationMs 3000 with 1200 ms elapsed waits 1800 ms; with 4000 ms elapsed the
        // negative remainder clamps to 0 and there is no wait.
        val remaining = (segmentDurationMs - elapsedMs).coerceAtLeast(0)
        if (remaining > 0) {
            kotlinx.coroutines.delay(remaining)
        }
        // 将进度设为100%
        loadingDialog?.setProgress(100)
        // Short pause so 100% is visible before the dialog closes.
        kotlinx.coroutines.delay(150)
        loadingDialog?.dismiss()
        // Stops the progress loop so it cannot overwrite the final 100%.
        downloadJob?.cancel()
        downloadJob = null
        loadingDialog = null
        // 重新启用V手势识别
        Log.debug("WDDance", "$outputPath，重新启用V手势识别")
        recordEffect.enabled = true
        // 录制表面旁路回 null
        secondaryOutput.outputSurface = null
        // When the host package name equals this value the publish page is opened; any other or a
        // missing context takes the preview route.
        if (context?.packageName == "com.fenvolin.qualator.buyer") {
            openPublishPage(outputPath)
        } else {
            // 将视频路径传给预览页
            val args = Bundle().apply {
                putString("video_path", outputPath)
            }
            Navigation.findNavController(requireView()).navigate(R.id.action_camera_to_preview, args)
        }
    }
}
