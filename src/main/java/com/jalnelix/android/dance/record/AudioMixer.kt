/*
 * Decodes a list of audio files one after another into PCM and feeds it to a shared MediaCodec
 * encoder. A producer coroutine decodes each file and shifts its timestamps by the total duration
 * of the files before it. It sends the chunks through a bounded channel to a consumer coroutine,
 * which copies them into encoder input buffers and finally queues end-of-stream. The running flag,
 * the channel and the buffer pool are shared by both coroutines. Call start once, then stop or
 * shutdown to end early, or join to wait for completion.
 */
package com.jalnelix.android.dance.record

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.jalnelix.android.dance.util.Log
import java.io.Closeable
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * 音频混音器
 * 使用生产者-消费者模式依次解码多个音频文件并写入音频编码器
 * 
 * 生产者：从音频文件解码PCM数据
 * 消费者：将PCM数据写入音频编码器
 */
class AudioMixer(
    private val context: Context,
    private val audioEncoder: MediaCodec,
    private val scope: CoroutineScope
) {
    companion object {
        private const val TAG = "AudioMixer"
        /**
         * When 100 chunks are waiting, the producer's send suspends until the consumer catches up.
         */
        private const val CHANNEL_CAPACITY = 100 // Channel缓冲区大小
        /**
         * Once the pool holds 32 buffers, further recycled buffers are dropped rather than kept.
         */
        private const val POOL_LIMIT = 32 // ByteBuffer池大小上限
    }

    // ByteBuffer池，用于复用
    private val bufferPool = ArrayDeque<ByteBuffer>(POOL_LIMIT)
    
    // 生产者和消费者协程
    private var producerJob: Job? = null
    private var consumerJob: Job? = null

    // Channel用于生产者-消费者之间的数据传递
    private val channel = Channel<AudioBuffer>(CHANNEL_CAPACITY)
    
    // 运行状态
    private val running = AtomicBoolean(false)
    
    /**
     * 从池中获取ByteBuffer
     */
    private fun obtainBuffer(minCapacity: Int): ByteBuffer {
        // First fit, not best fit: with pooled capacities 4096 and 8192, a request for 6000 takes
        // the 8192 buffer. If no pooled buffer is large enough, a heap buffer of exactly
        // minCapacity is allocated.
        val iter = bufferPool.iterator()
        while (iter.hasNext()) {
            val candidate = iter.next()
            if (candidate.capacity() >= minCapacity) {
                iter.remove()
                candidate.clear()
                return candidate
            }
        }
        return ByteBuffer.allocate(minCapacity)
    }

    /**
     * 回收ByteBuffer到池中
     */
    private fun recycleBuffer(buffer: ByteBuffer) {
        // Called from the consumer side, while obtainBuffer is called from the producer side
        // through readPcm.
        if (bufferPool.size < POOL_LIMIT) {
            buffer.clear()
            bufferPool.add(buffer)
        }
    }
    
    /**
     * 启动音频混音（生产者-消费者模式）
     */
    fun start(musicFiles: List<String>) {
        // The compare-and-set lets only one caller launch the coroutines; while running, a second
        // call only logs a warning.
        if (!running.compareAndSet(false, true)) {
            Log.warn(TAG, "混音器已在运行中")
            return
        }

        // 生产者协程：从音频文件解码PCM数据
        producerJob = scope.launch {
            try {
                Log.debug(TAG, "解码生产者启动，文件数量: ${musicFiles.size}")
                produceAudio(musicFiles)
                Log.debug(TAG, "解码生产者完成")
            } catch (e: Exception) {
                Log.error(TAG, "解码生产者失败", e)
            } finally {
                // Closing here ends the consumer's consumeEach whether produceAudio returned,
                // threw or was cancelled.
                channel.close()
            }
        }
        
        // 消费者协程：将PCM数据写入音频编码器
        consumerJob = scope.launch {
            try {
                Log.debug(TAG, "编码消费者启动")
                consumeAudio()
                Log.debug(TAG, "编码消费者完成")
            } catch (e: Exception) {
                Log.error(TAG, "编码消费者失败", e)
            } 
        }
    }
    
    /**
     * 停止音频混音（非挂起版本）
     */
    fun stop() {
        // cancel returns without waiting for the coroutines to finish; shutdown is the suspending
        // variant that waits.
        if (running.compareAndSet(true, false)) {
            channel.close()
            producerJob?.cancel()
            consumerJob?.cancel()
            consumerJob = null
            producerJob = null
            bufferPool.clear()
            Log.debug(TAG, "音频混音已停止")
        }
    }

    /**
     * 等待混音完成（生产者和消费者都退出）
     */
    suspend fun join() {
        // Both job references are nulled by stop and shutdown, so after either of them this
        // returns at once.
        producerJob?.join()
        consumerJob?.join()
    }

    /**
     * 安全地停止音频混音（等待协程完成）
     */
    suspend fun shutdown() {
        if (!running.compareAndSet(true, false)) return

        channel.close()
        
        // The producer is cancelled and awaited before the consumer.
        producerJob?.cancelAndJoin()
        consumerJob?.cancelAndJoin()

        consumerJob = null
        producerJob = null
        bufferPool.clear()
        Log.debug(TAG, "音频混音已停止")
    }
    
    /**
     * 生产者：依次解码音频文件，写入Channel
     */
    private suspend fun produceAudio(musicFiles: List<String>) {
        // Running offset that makes the files one continuous timeline, for example: after a
        // 3,000,000 µs first file, a 20,000 µs frame of the second file is sent as 3,020,000 µs.
        var baseTimeUs = 0L

        // 依次处理每个音乐文件
        for (musicFile in musicFiles) {
            if (!running.get()) break

            Log.debug(TAG, "生产者处理文件: $musicFile, 累积时间: ${baseTimeUs/1000}ms")

            val decoder = AudioFileDecoder(musicFile)
            // A file that fails to prepare is skipped without adding to baseTimeUs, so the next
            // file starts at the same offset.
            if (!decoder.prepare()) {
                Log.error(TAG, "音频解码器准备失败: $musicFile")
                decoder.close()
                continue
            }

            try {
                /* ---------- 逐帧解码 ---------- */
                while (running.get() && !decoder.isFinished()) {
                    val pcm = decoder.readPcm()
                    if (pcm != null) {
                        // send suspends while the channel is full, which throttles decoding to the
                        // encoder's pace.
                        channel.send(AudioBuffer(pcm.buffer, pcm.presentationTimeUs + baseTimeUs))
                    }
                    // readPcm often returns null without suspending, so this yield keeps the loop
                    // from monopolising the dispatcher.
                    yield()
                }
                // A read error also sets the decoder to finished, so a file that failed midway
                // still adds its full track duration.
                if (decoder.isFinished()) {
                    baseTimeUs += decoder.durationUs
                    Log.debug(TAG, "文件生产完成: $musicFile, 时长: ${decoder.durationUs/1000}ms")
                }
            } finally {
                decoder.close()
            }
        }

        // After the loop, an empty buffer flagged isEnd with timestamp 0 is sent. If the channel
        // was already closed by stop, this send throws and the exception lands in the catch in
        // start.
        Log.debug(TAG, "生产者完成，总时长: ${baseTimeUs/1000}ms")
        // 发送结束信号
        channel.send(AudioBuffer(ByteBuffer.allocate(0), 0, true))
    }
    
    /**
     * 消费者：从Channel接收PCM数据，写入音频编码器
     */
    private suspend fun consumeAudio() {
        // 循环接收Channel中的PCM数据并写入音频编码器，直到Channel关闭
        channel.consumeEach { audioBuffer ->
            if (running.get()) {
                // After running turns false, the remaining queued chunks are drained and discarded
                // without feeding or recycling.
                feedEncoder(audioBuffer)
                // 回收非结束标志的buffer
                if (!audioBuffer.isEnd) {
                    // Only decoder-produced buffers return to the pool; the end marker's
                    // zero-capacity buffer is skipped.
                    recycleBuffer(audioBuffer.buffer)
                }
            }
        }

        // Channel已关闭，所有数据已处理完成
        Log.debug(TAG, "消费者完成：Channel已关闭，所有数据已处理")
    }
    
    /**
     * 将PCM数据写入音频编码器
     */
    private suspend fun feedEncoder(audioBuffer: AudioBuffer) {
        val pcmBuffer = audioBuffer.buffer
        val presentationTimeUs = audioBuffer.presentationTimeUs
        val isEnd = audioBuffer.isEnd

        // 等待编码器可用
        while (running.get()) {
            // A timeout of 0 polls; a negative index means no free input buffer, and the else
            // branch yields and retries.
            val inputIndex = audioEncoder.dequeueInputBuffer(0)
            if (inputIndex >= 0) {
                val inputBuffer = audioEncoder.getInputBuffer(inputIndex)
                if (inputBuffer != null) {
                    inputBuffer.clear()

                    // The end-of-stream marker is queued with size 0 and timestamp 0.
                    if (isEnd) {
                        // 发送EOS
                        audioEncoder.queueInputBuffer(
                            inputIndex, 0, 0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                        )
                    } else {
                        // 写入PCM数据
                        val toRead = minOf(pcmBuffer.remaining(), inputBuffer.remaining())
                        // Temporarily narrowing the PCM limit makes put copy only toRead bytes, so
                        // a chunk larger than the input buffer cannot overflow it. For example,
                        // 8192 PCM bytes into a 4096-byte input buffer gives two queued buffers of
                        // 4096, both with the same timestamp.
                        val limit = pcmBuffer.limit()
                        pcmBuffer.limit(pcmBuffer.position() + toRead)
                        inputBuffer.put(pcmBuffer)
                        // Restoring the limit keeps the uncopied remainder visible for the next
                        // pass of the loop.
                        pcmBuffer.limit(limit)

                        audioEncoder.queueInputBuffer(
                            inputIndex, 0, toRead,
                            presentationTimeUs,
                            0
                        )
                        // 剩余数据继续写入下一个输入缓冲区
                        if (pcmBuffer.hasRemaining()) continue
                    }
                }
                // Reached once the chunk is fully queued, or when the dequeued index gave no
                // buffer.
                break
            } else {
                // 如果没有可用的输入缓冲区，让出协程控制权
                yield()
            }
        }
    }
    
    /**
     * 解码后的音频数据
     */
    private data class AudioBuffer(
        val buffer: ByteBuffer,
        val presentationTimeUs: Long,
        val isEnd: Boolean = false
    )

    /**
     * 专用于 AudioMixer 的音频文件解码器。
     * 在循环中反复调用 [readPcm]，直到 [isFinished] 返回 true 代表当前文件解码结束。
     *
     * - 处理 Extractor / Codec 资源管理；
     * - 记录本文件音频轨道的时长，用于时间戳对齐；
     * - 当整个歌单都播放完毕时，调用方应发送 EOS。
     */
    private inner class AudioFileDecoder(private val filePath: String) : Closeable {

        // ================= 内部状态 ================
        private var extractor: MediaExtractor? = null
        private var codec: MediaCodec? = null
        /**
         * Stays -1 until prepare finds an audio track.
         */
        private var trackIndex = -1

        /** 当前文件音频轨道的时长，供混音器对齐后续时间戳 */
        var durationUs: Long = 0L
            private set

        /**
         * Once set, no further samples are read from the extractor.
         */
        private var inputEnded = false      // Extractor 已到文件尾
        /**
         * Set by the decoder's end-of-stream flag or by a read error; isFinished reports it.
         */
        private var outputEnded = false     // Decoder 已输出 EOS

        /**
         * 初始化 Extractor 与 Decoder。
         * @return true 代表准备成功，可以开始调用 [readPcm]
         */
        fun prepare(): Boolean {
            return try {
                inputEnded = false
                // 1) Extractor
                extractor = MediaExtractor().apply { setDataSource(filePath) }
                // Picks the first track whose MIME type begins with "audio/".
                val trackFound = extractor!!.let { 
                    (0 until it.trackCount).firstOrNull { idx ->
                        val format = it.getTrackFormat(idx)
                        format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                    }
                }
                if (trackFound == null) {
                    Log.error(TAG, "未找到音频轨道: $filePath")
                    // This early return leaves the extractor allocated; the producer's close call
                    // releases it.
                    return false
                }
                trackIndex = trackFound
                extractor!!.selectTrack(trackIndex)
                val format = extractor!!.getTrackFormat(trackIndex)
                // getLong throws if the format has no duration, and that failure makes prepare
                // return false.
                durationUs = format.getLong(MediaFormat.KEY_DURATION)

                // 2) Decoder
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).apply {
                    configure(format, null, null, 0)
                    start()
                }
                Log.debug(TAG, "解码器创建成功: ${format.getString(MediaFormat.KEY_MIME)}, 时长=${durationUs/1000}ms")
                true
            } catch (t: Throwable) {
                Log.error(TAG, "解码器准备失败: $filePath", t)
                // Releases whatever was created before the failure; release tolerates a null codec
                // or extractor.
                release()
                false
            }
        }

        /**
         * 读取下一帧 PCM 数据。
         * @return 解码出的 PCM 数据；暂无输出、已结束或出错时返回 null
         */
        fun readPcm(): AudioBuffer? {
            // After release both fields are null, so calls past close simply return null.
            val codec = this.codec ?: return null
            val extractor = this.extractor ?: return null
            if (outputEnded) return null

            return try {
                // ---- 1) 向解码器输入端喂数据 ----
                if (!inputEnded) {
                    // Each call feeds at most one sample and then polls for at most one output,
                    // without blocking on either.
                    codec.dequeueInputBuffer(0).takeIf { it >= 0 }?.let { inIdx ->
                        val inBuf = codec.getInputBuffer(inIdx)
                        if (inBuf != null) {
                            val size = extractor.readSampleData(inBuf, 0)
                            // A negative size from readSampleData means no samples remain, so
                            // end-of-stream is queued on the decoder input.
                            if (size < 0) {
                                // 标记解码器 EOS
                                codec.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputEnded = true
                            } else {
                                val pts = extractor.sampleTime
                                codec.queueInputBuffer(inIdx, 0, size, pts, 0)
                                extractor.advance()
                            }
                        }
                    }
                }

                // ---- 2) 获取输出 ----
                val info = MediaCodec.BufferInfo()
                val outIdx = codec.dequeueOutputBuffer(info, 0)
                // Negative results such as try-again-later or output-format-changed count as no
                // data for this call.
                if (outIdx in 0..Int.MAX_VALUE) {
                    val outBuf = codec.getOutputBuffer(outIdx)
                    if (outBuf != null) {
                        // 拷贝数据，因为 ByteBuffer 只在 releaseOutputBuffer 之前有效
                        val copy = obtainBuffer(info.size).order(outBuf.order())
                        outBuf.position(info.offset)
                        outBuf.limit(info.offset + info.size)
                        copy.put(outBuf).flip()

                        // The end-of-stream output may carry zero bytes; it is still returned and
                        // forwarded as an ordinary chunk.
                        if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputEnded = true
                        }
                        codec.releaseOutputBuffer(outIdx, false)
                        // This timestamp is relative to the current file; produceAudio adds the
                        // offset of the earlier files.
                        return AudioBuffer(copy, info.presentationTimeUs)
                    }
                }
                // 暂无数据
                null
            } catch (t: Throwable) {
                Log.error(TAG, "读取PCM数据失败", t)
                // Marking output ended makes isFinished true, so the producer stops decoding this
                // file instead of retrying.
                outputEnded = true
                null
            }
        }

        /** 当前文件是否已经解码完毕 */
        fun isFinished(): Boolean = outputEnded

        override fun close() = release()

        /**
         * Each step catches its own error, so a failing stop still lets release run. Nulling the
         * fields makes repeated calls harmless.
         */
        private fun release() {
            try { codec?.stop() } catch (_: Throwable) {}
            try { codec?.release() } catch (_: Throwable) {}
            try { extractor?.release() } catch (_: Throwable) {}
            codec = null
            extractor = null
        }
    }
}
