/*
 * Runs one timed dance recording session. It loads a random set of music tracks and prepares a
 * video recorder, plays a countdown, then records while the tracks play back to back, and reports
 * when the session ends. Control passes from startRecording to launchRecordingCountdown, then to
 * playMusicAt and startMusicTrack for each index, and finally to finishRecording; each track's
 * player events move the session to the next index. Callers watch the state and progress flows and
 * get the callbacks they passed in, which are cleared on stop, finish or failure.
 */
package com.jalnelix.android.dance.record

import android.content.Context
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * audioSessionId is given to each music player, but not to the countdown player.
 */
class RecordController(
    private val context: Context,
    private val audioSessionId: Int?
) {

    companion object {
        private const val RECORD_COUNTDOWN_FILE = "wd_dance_count_down_record.mp3"
        private const val SEGMENT_COUNTDOWN_FILE = "wd_dance_count_down_segment.mp3"
        /**
         * How long before a track ends its segment countdown starts; startMusicTrack subtracts
         * this from the track duration.
         */
        private const val COUNTDOWN_LEAD_MS = 5_000L
    }

    // 状态管理
    private val _state = MutableStateFlow<RecordState>(RecordState.Preparing)
    val state: StateFlow<RecordState> = _state.asStateFlow()

    /**
     * The empty progress value, which resetProgress restores.
     */
    private val _progress = MutableStateFlow(RecordProgress(0, 0, "00:00/00:00"))
    val progress: StateFlow<RecordProgress> = _progress.asStateFlow()

    // 回调
    private var onRecordingCompleted: ((String) -> Unit)? = null
    /**
     * Callbacks last for one session; resetCallbacks sets them to null, so events arriving after a
     * stop or finish invoke nothing.
     */
    private var onActualRecordingStarted: ((VideoRecorder) -> Unit)? = null
    private var onRecordTimeCompleted: (() -> Unit)? = null

    // 组件
    private val musicDownloader = MusicLoader(context)
    /**
     * There is one player per track index; getMusicPlayer accepts only indexes 0 to 2.
     */
    private val musicPlayers: Array<FilePlayer> = Array(3) { index ->
        FilePlayer(context).apply {
            this.audioSessionId = this@RecordController.audioSessionId
        }
    }
    /**
     * One player is shared by the record countdown and every segment countdown.
     */
    private val countdownPlayer = FilePlayer(context)
    private val recorder = VideoRecorder(context)

    // 协程管理
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds only the most recently launched playback coroutine, which is the one stopRecording
     * cancels.
     */
    private var playbackJob: Job? = null

    // 数据
    private var musicFiles: List<MusicFile> = emptyList()
    private var totalDurationMs: Long = 0
    private var recordStartMs: Long = 0
    private var recordedVideoPath: String? = null

    // ===== 对外接口 =====

    /**
     * 开始录制：组合随机音乐 + 触发倒计时（所有准备在后台完成）
     */
    suspend fun startRecording(
        downloadUrl: String,
        onVideoRecorderReady: ((VideoRecorder) -> Unit)? = null,
        onRecordingStarted: ((VideoRecorder) -> Unit)? = null,
        onComplete: ((String) -> Unit)? = null,
        onRecordTimeComplete: (() -> Unit)? = null
    ): Boolean = withContext(Dispatchers.Main) {
        // A second start is rejected while the initial countdown (Finished), recording or a
        // segment countdown is running; Preparing, Idle and Error allow a new session.
        if (_state.value.let {
                it is RecordState.Recording ||
                it is RecordState.SegmentCountdown ||
                it is RecordState.Finished
        }) {
            return@withContext false
        }

        // The callbacks are stored before preparation starts, so the catch block can clear them if
        // preparation fails.
        try {
            onActualRecordingStarted = onRecordingStarted
            onRecordingCompleted = onComplete
            onRecordTimeCompleted = onRecordTimeComplete

            // 所有准备工作在后台线程完成
            val (files, duration, videoPath) = withContext(Dispatchers.IO) {
                // Loading, summing the durations and preparing the recorder all run on IO; a false
                // result from prepare throws, which the catch turns into the Error state.
                val files = musicDownloader.loadRandomMusic(downloadUrl)
                val duration = musicDownloader.totalDuration(files)
                val videoPath = createVideoPath()
                if (!recorder.prepare(videoPath)) {
                    throw RuntimeException("视频录制器准备失败")
                }
                Triple(files, duration, videoPath)
            }

            musicFiles = files
            totalDurationMs = duration
            recordedVideoPath = videoPath
            Log.d("RecordController", "开始录制: 选择了${musicFiles.size}个音乐文件, 总时长=${totalDurationMs}ms")
            musicFiles.forEachIndexed { index, musicFile ->
                Log.d("RecordController", "音乐${index + 1}: ${musicFile.fileName}, 时长=${musicFile.duration}ms")
            }

            // 通知录制器准备完成
            withContext(Dispatchers.Main) {
                onVideoRecorderReady?.invoke(recorder)
            }

            // Finished marks the initial countdown phase, before any track has played.
            _state.value = RecordState.Finished
            launchRecordingCountdown()
            true
        } catch (e: Exception) {
            // Any exception, including one from music loading, gives Error with its message or the
            // fallback text, and the call returns false.
            _state.value = RecordState.Error(e.message ?: "录制启动失败")
            resetCallbacks()
            false
        }
    }

    /**
     * A fire-and-forget stop; Main.immediate runs it at once when the caller is already on the
     * main thread.
     */
    fun stopRecordingInBackground() {
        scope.launch(Dispatchers.Main.immediate) {
            stopRecording()
        }
    }

    suspend fun stopRecordingOnMain() {
        withContext(Dispatchers.Main) {
            stopRecording()
        }
    }

    private suspend fun stopRecording() {
        // After the players and recorder stop, setting Preparing also ends the progress loop,
        // because that loop runs only in Recording or SegmentCountdown.
        playbackJob?.cancel()
        stopAllPlayers()
        recorder.stopRecording()
        _state.value = RecordState.Preparing
        resetProgress()
        resetCallbacks()
    }

    private suspend fun launchRecordingCountdown() {
        // Waits for the countdown player's first Idle or Error event, so a countdown that fails
        // still starts track 0.
        playbackJob = scope.launch {
            // 播放录制倒计时音频
            countdownPlayer.playAsset(RECORD_COUNTDOWN_FILE)

            // 等待录制倒计时播放结束
            countdownPlayer.events
                .filter { event -> event is StartOutcome.Idle || event is StartOutcome.Error }
                .take(1)
                .collect {
                    // 开始第一首音乐播放
                    playMusicAt(0)
                }
        }
    }

    private suspend fun finishRecording() {
        val actualRecordTime = System.currentTimeMillis() - recordStartMs
        Log.d("RecordController", "完成录制: 已录制时间=${actualRecordTime}ms, 总时长=${totalDurationMs}ms, 超出=${actualRecordTime - totalDurationMs}ms")

        stopAllPlayers()

        // 所有音乐播放完成，触发录制时间完成回调
        withContext(Dispatchers.Main) {
            onRecordTimeCompleted?.invoke()
        }

        // The video path is delivered only when finishRecording returns true;
        // onRecordTimeCompleted has already fired by then either way.
        if (recorder.finishRecording()) {
            val path = recordedVideoPath
            if (path != null) {
                withContext(Dispatchers.Main) {
                    onRecordingCompleted?.invoke(path)
                }
            }
        }

        // Shows a full bar in Idle, for example "02:10/02:10" for 130000 ms, then goes back to
        // Preparing with zero progress after 100 ms.
        _state.value = RecordState.Idle
        _progress.value = RecordProgress(totalDurationMs, totalDurationMs, formatProgress(totalDurationMs, totalDurationMs))
        resetCallbacks()

        scope.launch {
            delay(100)
            _state.value = RecordState.Preparing
            resetProgress()
        }
    }

    /**
     * 播放指定索引的音乐
     */
    private suspend fun playMusicAt(index: Int) {
        // An index past the last track ends the session; with an empty list, playMusicAt(0)
        // finishes at once and the recorder never starts.
        if (index >= musicFiles.size) {
            finishRecording()
            return
        }

        val musicFile = musicFiles[index]
        val player = getMusicPlayer(index)

        // The track number shown is one-based; for example, index 0 of three tracks gives
        // Recording(1, 3).
        _state.value = RecordState.Recording(index + 1, musicFiles.size)

        // The clock, the progress loop and the recorder start only with the first track; the
        // recorder receives every track path.
        if (index == 0) {
            recordStartMs = System.currentTimeMillis()
            // 初始化实时进度更新任务
            startProgressUpdates()
            
            // onActualRecordingStarted is invoked only when the recorder reports a successful
            // start.
            if (recorder.startRecording(musicFiles.map { it.filePath })) {
                withContext(Dispatchers.Main) {
                    onActualRecordingStarted?.invoke(recorder)
                }
            }
        }

        // 播放音乐
        startMusicTrack(player, musicFile, index)
    }

    private suspend fun startMusicTrack(musicPlayer: FilePlayer, musicFile: MusicFile, index: Int) {
        playbackJob = scope.launch {
            // 开始播放音乐
            musicPlayer.playFile(musicFile.filePath)

            // 计划在当前音乐快播放完成时播放下一首交接倒计时
            if (index < musicFiles.size - 1) {
                // For example, a 65000 ms track schedules the countdown at 60000 ms; a 3000 ms
                // track clamps to 0, so the countdown plays right away. The last track gets no
                // countdown.
                val countdownDelay = (musicFile.duration - COUNTDOWN_LEAD_MS).coerceAtLeast(0L)
                // This runs as a child of the track's job, so cancelling that job also cancels a
                // countdown that has not yet played.
                launch {
                    delay(countdownDelay)
                    playSegmentCountdown(index + 1)
                }
            }

            // 监听当前音乐播放事件
            musicPlayer.events
                .filter { event -> event is StartOutcome.Idle || event is StartOutcome.Error }
                .take(1)
                .collect { event ->
                    when (event) {
                        is StartOutcome.Idle -> onMusicPlaybackComplete(index)
                        is StartOutcome.Error -> onMusicPlaybackError(index)
                        else -> {}
                    }
                }
        }
    }

    private suspend fun playSegmentCountdown(nextIndex: Int) {
        // SegmentCountdown lasts until playMusicAt sets Recording for the next track; the progress
        // loop keeps running during this state.
        _state.value = RecordState.SegmentCountdown(nextIndex, musicFiles.size)
        scope.launch {
            countdownPlayer.playAsset(SEGMENT_COUNTDOWN_FILE)
        }
    }

    /**
     * Moves to the next index, or finishes after the last track.
     */
    private suspend fun onMusicPlaybackComplete(index: Int) {
        val actualRecordTime = System.currentTimeMillis() - recordStartMs
        Log.d("RecordController", "音乐播放完成: musicIndex=$index, totalMusic=${musicFiles.size}, 已录制时间=${actualRecordTime}ms, 总时长=${totalDurationMs}ms, 状态=${_state.value}")

        if (index < musicFiles.size - 1) {
            playMusicAt(index + 1)
        } else {
            finishRecording()
        }
    }

    /**
     * A track that fails moves on exactly as one that completes, so the session skips it instead
     * of stopping.
     */
    private suspend fun onMusicPlaybackError(index: Int) {
        if (index < musicFiles.size - 1) {
            playMusicAt(index + 1)
        } else {
            finishRecording()
        }
    }

    /**
     * 启动实时进度更新任务
     */
    private fun startProgressUpdates() {
        scope.launch {
            // The loop stops once the state leaves both recording states, for example to Idle in
            // finishRecording or to Preparing in stopRecording.
            while ((_state.value is RecordState.Recording) || (_state.value is RecordState.SegmentCountdown)) {
                val currentElapsed = System.currentTimeMillis() - recordStartMs
                // The value is clamped to the total; for example, an elapsed 131200 ms with a
                // 130000 ms total publishes 130000 ms.
                val boundedElapsed = currentElapsed.coerceAtMost(totalDurationMs)
                
                if (currentElapsed > totalDurationMs) {
                    Log.w("RecordController", "录制时间超过总时长: elapsed=${currentElapsed}ms, total=${totalDurationMs}ms, 超出=${currentElapsed - totalDurationMs}ms, 状态=${_state.value}")
                }
                
                _progress.value = RecordProgress(
                    boundedElapsed,
                    totalDurationMs,
                    formatProgress(boundedElapsed, totalDurationMs)
                )
                delay(100) // 每100ms更新一次
            }
        }
    }

    private fun resetProgress() {
        _progress.value = RecordProgress(0, 0, "00:00/00:00")
    }

    /**
     * Returns null until a session has loaded files; stopping does not clear musicFiles, so the
     * last session's selection stays available.
     */
    fun getRecordResult(): RecordInfo? {
        return if (musicFiles.isNotEmpty()) {
            RecordInfo(
                selectedMusic = musicFiles,
                totalDuration = totalDurationMs,
                currentState = _state.value,
                currentProgress = _progress.value
            )
        } else null
    }

    /**
     * Finished counts as active because it covers the initial countdown before recording begins.
     */
    fun isRecordingActive(): Boolean = when (_state.value) {
        RecordState.Finished, is RecordState.Recording, is RecordState.SegmentCountdown -> true
        RecordState.Preparing, RecordState.Idle, is RecordState.Error -> false
    }

    /**
     * Seconds are truncated; for example, 75500 ms of 130000 ms gives "01:15/02:10". String.format
     * uses the default locale.
     */
    private fun formatProgress(elapsedMs: Long, totalMs: Long): String {
        val elapsedSeconds = (elapsedMs / 1000).toInt()
        val totalSeconds = (totalMs / 1000).toInt()
        return String.format(
            "%02d:%02d/%02d:%02d",
            elapsedSeconds / 60,
            elapsedSeconds % 60,
            totalSeconds / 60,
            totalSeconds % 60
        )
    }

    /**
     * Creates the videos folder under the app's internal files directory if it is missing, and
     * names the file after the current time in milliseconds.
     */
    private fun createVideoPath(): String {
        val videosDir = File(context.filesDir, "videos")
        videosDir.mkdirs()
        val timestamp = System.currentTimeMillis()
        return File(videosDir, "dance_video_$timestamp.mp4").absolutePath
    }

    /**
     * The stop is launched on the scope before the players, recorder and scope itself are
     * released.
     */
    fun release() {
        stopRecordingInBackground()
        musicPlayers.forEach { it.destroy() }
        countdownPlayer.destroy()

        recorder.release()
        resetCallbacks()
        scope.cancel()
    }

    private fun stopAllPlayers() {
        musicPlayers.forEach { it.stop() }
        countdownPlayer.stop()
    }

    private fun resetCallbacks() {
        onRecordingCompleted = null
        onActualRecordingStarted = null
        onRecordTimeCompleted = null
    }

    /**
     * Indexes 0, 1 and 2 map to the three players; index 3 or higher throws
     * IllegalArgumentException.
     */
    private fun getMusicPlayer(index: Int): FilePlayer = when (index) {
        0, 1, 2 -> musicPlayers[index]
        else -> throw IllegalArgumentException("不支持超过${musicPlayers.size}个音乐，当前索引: $index")
    }
}
