package com.jalnelix.android.dance.record

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.view.Surface
import com.jalnelix.android.dance.util.Log
import java.nio.ByteBuffer
import java.util.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 视频录制器
 * 特效管线把画面渲染到视频编码器的输入表面 [inputSurface]；所选音乐由 [AudioMixer] 依次解码写入 AAC 编码器；
 * 两路编码数据经 MediaMuxer 写成 mp4。混合器启动前到达的编码数据先存为 [PendingData]。
 */
class VideoRecorder(private val context: Context) {

    companion object {
        private const val TAG = "VideoRecorder"
        // The camera page records its SizeProfile(HD, 9:16).
        private const val VIDEO_WIDTH = 720
        private const val VIDEO_HEIGHT = 1280
        private const val FRAME_RATE = 30
        private const val VIDEO_BIT_RATE = 6_000_000
        private const val I_FRAME_INTERVAL = 1
        private const val AUDIO_BIT_RATE = 128_000
        // Sized to hold a whole decoded frame; AudioMixer splits a larger frame over several
        // input buffers.
        private const val AUDIO_MAX_INPUT_SIZE = 64 * 1024
        private const val TIMEOUT_US = 10_000L
        private const val FINISH_TIMEOUT_MS = 5_000L
    }

    /** 视频编码器的输入表面，prepare 成功后可用 */
    var inputSurface: Surface? = null
        private set

    private var outputPath: String? = null
    private var muxer: MediaMuxer? = null
    private var videoEncoder: MediaCodec? = null
    private var audioEncoder: MediaCodec? = null
    private var audioMixer: AudioMixer? = null
    private var scope: CoroutineScope? = null
    private var drainJobs: List<Job> = emptyList()

    private val muxerLock = Any()
    private var trackCount = 0
    private var videoTrack = -1
    private var audioTrack = -1
    private var muxerStarted = false
    private var videoSamples = 0
    private val pendingVideo = ArrayDeque<PendingData>()
    private val pendingAudio = ArrayDeque<PendingData>()

    /**
     * 为 [path] 准备混合器与视频编码器；上一次会话的资源先释放。
     */
    fun prepare(path: String): Boolean {
        stopRecording()
        return try {
            outputPath = path
            muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BIT_RATE)
                setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)
            }
            videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                inputSurface = createInputSurface()
                start()
            }
            true
        } catch (t: Throwable) {
            Log.error(TAG, "录制器准备失败: $path", t)
            stopRecording()
            false
        }
    }

    /**
     * 开始编码：视频来自输入表面，音频为 [musicPaths] 首尾相接的音乐。
     */
    fun startRecording(musicPaths: List<String>): Boolean {
        val video = videoEncoder ?: return false
        if (scope != null) return false
        return try {
            val recordScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            scope = recordScope
            val audio = musicPaths.firstOrNull()?.let { createAudioEncoder(it) }
            audioEncoder = audio
            trackCount = if (audio != null) 2 else 1
            val jobs = mutableListOf(recordScope.launch { drain(video, true) })
            if (audio != null) {
                jobs += recordScope.launch { drain(audio, false) }
                audioMixer = AudioMixer(context, audio, recordScope).apply { start(musicPaths) }
            }
            drainJobs = jobs
            true
        } catch (t: Throwable) {
            Log.error(TAG, "录制启动失败", t)
            false
        }
    }

    /**
     * 结束编码并写完文件；有视频帧写入时返回 true。
     */
    suspend fun finishRecording(): Boolean {
        val video = videoEncoder ?: return false
        if (scope == null) {
            stopRecording()
            return false
        }
        runCatching { video.signalEndOfInputStream() }
        // The mixer ends the audio with an end-of-stream buffer once every track is encoded.
        withTimeoutOrNull(FINISH_TIMEOUT_MS) { drainJobs.joinAll() }
        val written = synchronized(muxerLock) { muxerStarted && videoSamples > 0 }
        stopRecording()
        Log.debug(TAG, "录制完成: $outputPath, 视频帧=$written")
        return written
    }

    /**
     * 停止编码并释放本次会话的编码器与混合器。
     */
    fun stopRecording() {
        audioMixer?.stop()
        audioMixer = null
        scope?.cancel()
        scope = null
        drainJobs = emptyList()
        listOf(videoEncoder, audioEncoder).forEach { codec ->
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
        }
        videoEncoder = null
        audioEncoder = null
        inputSurface?.release()
        inputSurface = null
        synchronized(muxerLock) {
            if (muxerStarted) runCatching { muxer?.stop() }
            runCatching { muxer?.release() }
            muxer = null
            muxerStarted = false
            videoTrack = -1
            audioTrack = -1
            videoSamples = 0
            pendingVideo.clear()
            pendingAudio.clear()
        }
    }

    fun release() {
        stopRecording()
    }

    /**
     * AAC 编码器，采样率与声道取自第一首音乐（混音器不重采样）。
     */
    private fun createAudioEncoder(firstMusic: String): MediaCodec? {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        return try {
            extractor.setDataSource(firstMusic)
            val source = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
                .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                ?: return null
            val format = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC,
                source.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                source.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            ).apply {
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE)
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, AUDIO_MAX_INPUT_SIZE)
            }
            MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                codec = this
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
        } catch (t: Throwable) {
            runCatching { codec?.release() }
            Log.error(TAG, "音频编码器创建失败: $firstMusic", t)
            null
        } finally {
            extractor.release()
        }
    }

    private fun CoroutineScope.drain(codec: MediaCodec, isVideo: Boolean) {
        val info = MediaCodec.BufferInfo()
        try {
            while (isActive) {
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    addTrack(codec.outputFormat, isVideo)
                } else if (index >= 0) {
                    val buffer = codec.getOutputBuffer(index)
                    if (buffer != null && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        writeSample(isVideo, buffer, info)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } catch (e: Exception) {
            // Also reached when stopRecording releases the codec while this loop still reads it.
            Log.warn(TAG, "编码输出结束: ${e.message}")
        }
    }

    private fun addTrack(format: MediaFormat, isVideo: Boolean) = synchronized(muxerLock) {
        val muxer = muxer ?: return
        val track = muxer.addTrack(format)
        if (isVideo) videoTrack = track else audioTrack = track
        if (listOf(videoTrack, audioTrack).count { it >= 0 } == trackCount) {
            muxer.start()
            muxerStarted = true
            flushPending(pendingVideo, videoTrack)
            flushPending(pendingAudio, audioTrack)
        }
    }

    private fun writeSample(isVideo: Boolean, buffer: ByteBuffer, info: MediaCodec.BufferInfo) = synchronized(muxerLock) {
        buffer.position(info.offset)
        buffer.limit(info.offset + info.size)
        if (isVideo) videoSamples++
        if (muxerStarted) {
            muxer?.writeSampleData(if (isVideo) videoTrack else audioTrack, buffer, info)
        } else {
            val copy = ByteBuffer.allocate(info.size).put(buffer).apply { flip() }
            val copyInfo = MediaCodec.BufferInfo().apply { set(0, info.size, info.presentationTimeUs, info.flags) }
            (if (isVideo) pendingVideo else pendingAudio).add(PendingData(copy, copyInfo))
        }
    }

    private fun flushPending(queue: ArrayDeque<PendingData>, track: Int) {
        while (queue.isNotEmpty()) {
            val data = queue.poll() ?: break
            muxer?.writeSampleData(track, data.buffer, data.bufferInfo)
        }
    }
}
