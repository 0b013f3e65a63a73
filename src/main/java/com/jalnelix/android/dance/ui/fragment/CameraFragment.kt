package com.jalnelix.android.dance.ui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jalnelix.android.dance.download.DownloadState
import com.jalnelix.android.dance.download.getDownloadManager
import com.jalnelix.android.dance.effect.BeatZoomEffect
import com.jalnelix.android.dance.effect.config.PipelineConfig
import com.jalnelix.android.dance.record.RecordProgress
import com.jalnelix.android.dance.record.RecordState
import com.jalnelix.android.dance.thor.EffectItem
import com.jalnelix.android.dance.ui.dialog.RecordExitDialogFragment
import com.jalnelix.android.dance.util.Log
import com.jalnelix.android.lib.ut.WDUT
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class CameraFragment : Fragment() {

    private fun observeRecordController() {
        lifecycleScope.launch {
            // Each collector runs in its own child coroutine because collect does not return until
            // its flow completes. In sequence, the progress flow would never be collected.
            launch {
                recordController.recordStateFlow().collect { state ->
                    updateRecordState(state)
                }
            }
            launch {
                recordController.progressFlow().collect { progress: RecordProgress ->
                    updateRecordProgress(progress)
                }
            }
        }
    }

    private fun observeVGesture() {
        lifecycleScope.launch {
            recordEffect.vGestureFlow().collect { isV ->
                // A detected V gesture starts recording when nothing is being recorded yet
                if (isV && !recordController.isRecording() && isRecordTipDismissed) {
                    Log.d("VideoApp", "检测到V手势，自动开始录制")
                    val params = HashMap<String, Any>()
                    params["type"] = "1"
                    params["triggerType"] = "1"
                    WDUT.trackClickEvent("record", params)
                    startRecording()
                }
            }
        }
    }

    private fun setupBeatDetectorFlow() {
        lifecycleScope.launch {
            // Emits only after all five flows have emitted once, then again on any change, always
            // with the latest value of each.
            combine(
                recordController.recordStateFlow(),
                beatEffectsFlow,
                firstFlagFlow,
                secondFlagFlow,
                levelFlow
            ) { recordState: RecordState, beatEffects: List<BeatZoomEffect>, firstFlag: Boolean, secondFlag: Boolean, level: Float ->
                BeatAudioState(recordState, beatEffects, firstFlag, secondFlag, level)
            }.collect { state ->
                applyBeatState(state)
            }
        }
    }

    private fun setupEffectList() {
        // Shared by every click so a new selection cancels the download started by the previous
        // one.
        var downloadJob: Job? = null
        effectAdapter.onItemClick = { effect: EffectItem, _: Int ->
            downloadJob?.cancel()
            val params = HashMap<String, Any>()
            params["name"] = effect.name
            WDUT.trackClickEvent("effectItem", params)
            downloadJob = lifecycleScope.launch {
                // An item without a url applies a default PipelineConfig instead of downloading.
                if (effect.url.isEmpty()) {
                    applyPipeline(PipelineConfig())
                } else {
                    requireContext().getDownloadManager().download(effect.url).collect { downloadInfo ->
                        // Ignore results that arrive after this download was replaced
                        if (isActive && downloadInfo.state is DownloadState.Success) {
                            applyEffect(effect)
                        }
                    }
                }
            }
        }
    }

    /**
     * Suspends until the exit dialog answers. Returns true when confirmed and false when
     * cancelled.
     */
    private suspend fun showRecordExitDialog(): Boolean = suspendCancellableCoroutine { continuation ->
        var isResumed = false
        val dialog = RecordExitDialogFragment()
        dialog.onCancel = {
            dialog.dismiss()
            val params = HashMap<String, Any>()
            params["type"] = "0"
            WDUT.trackClickEvent("cancelRecord", params)
            if (!isResumed) {
                // Set before resuming so that a later callback cannot resume the continuation a
                // second time, which would throw.
                isResumed = true
                continuation.resume(false)
            }
        }
        dialog.onConfirm = {
            dialog.dismiss()
            val params = HashMap<String, Any>()
            params["type"] = "1"
            WDUT.trackClickEvent("cancelRecord", params)
            if (!isResumed) {
                isResumed = true
                continuation.resume(true)
            }
        }
        // If the waiting coroutine is cancelled, the dialog is closed so it does not stay on
        // screen with no one left to receive its answer.
        continuation.invokeOnCancellation {
            dialog.dismiss()
        }
        // Shown only after both callbacks and the cancellation handler are set, so every answer
        // reaches the continuation.
        dialog.show(childFragmentManager, "")
    }
}
