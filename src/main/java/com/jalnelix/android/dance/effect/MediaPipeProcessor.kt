/*
 * Feeds GL textures into a MediaPipe graph through a FrameProcessor and returns graph outputs as
 * textures or parsed values. Each submitted frame is queued with a retained texture. A coroutine
 * started in init waits for MediaPipe to release each frame, then frees that texture. Packet
 * callbacks copy output frames into per-stream textures in outputMap, which getOutputTexture
 * serves; observeStream instead parses packets into channels. close tears this down by releasing
 * held textures, closing the channels and cancelling the job, whose finally block drains the queue
 * and closes the processor.
 */
package com.jalnelix.android.dance.effect

import android.content.Context
import com.google.mediapipe.components.FrameProcessor
import com.google.mediapipe.framework.AppTextureFrame
import com.google.mediapipe.framework.Packet
import com.google.mediapipe.framework.PacketCallback
import com.google.mediapipe.framework.PacketGetter
import com.jalnelix.android.dance.effect.opengl.RenderManager
import com.jalnelix.android.dance.effect.opengl.TextureHandle
import com.jalnelix.android.dance.util.Log
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 基于 MediaPipe 的图片处理类
 */
class MediaPipeProcessor(
    private val renderManager: RenderManager,
    private val scope: CoroutineScope,
    context: Context,
    glContextHandle: Long,
    graphName: String,
    inputStream: String,
) {
    companion object {
        private const val TAG = "MediaPipeProcessor"
        /**
         * Compared against the gap between the newest generated timestamp and an output's
         * timestamp, after dividing that gap by 1000.
         */
        private const val STALE_TIMEOUT_SECONDS: Long = 200
    }

    /**
     * Unlimited capacity means trySend in onInputFrame is never refused for lack of room; it only
     * fails once the channel is closed.
     */
    private val frameChannel: Channel<MediaPipeInput>
    private val job: Job

    /**
     * 存储了每个的 MediaPipe output 对应的 Texture
     */
    private val outputMap: MutableMap<String, TextureState> = ConcurrentHashMap()
    /**
     * Holds every channel handed out by observeStream so that close can close them all.
     */
    private val openChannels: MutableList<Channel<*>>
    private val frameProcessor: FrameProcessor
    private val timestampTracker: TimestampGenerator

    /**
     * 是否已有帧处理完成
     */
    private var paused: Boolean = false

    /**
     * 是否正在运行
     */
    private var running: Boolean = false

    /**
     * 当前持有的帧
     */
    private var currentInput: MediaPipeInput? = null

    /**
     * 缓存的输入 Texture
     */
    private var cachedTexture: TextureHandle? = null
    private var closed: Boolean = false

    init {
        this.frameChannel = Channel(Channel.UNLIMITED)
        this.openChannels = ArrayList()
        this.timestampTracker = TimestampGenerator()
        this.frameProcessor = FrameProcessor(context, graphName)
        frameProcessor.addVideoStreams(glContextHandle, inputStream, null)
        job =
            scope.launch {
                try {
                    // Pull frames from our FIFO queue in coroutine context.
                    for (frame in frameChannel) {
                        // Keep a reference to the frame being processed.
                        currentInput = frame

                        // 等待 MediaPipe 使用完该帧
                        withContext(Dispatchers.IO + SupervisorJob()) {
                            // Suspends on the IO dispatcher until the graph releases the frame
                            // with a GPU sync, so the texture is not freed while still in use.
                            frame.appTextureFrame.waitUntilReleasedWithGpuSync()
                        }
                        // 渲染完成后进行资源的回收

                        currentInput?.sharedTexture?.release()

                        paused = true

                        // This frame just finished, clear the reference.
                        currentInput = null
                    }
                } catch (e: Exception) {
                    // Includes cancellation from close, which is logged here before the cleanup in
                    // finally runs.
                    Log.warn(TAG, e.message ?: "", e)
                } finally {
                    // Drains the in-flight frame and any still-queued frames, releasing both the
                    // frame and its retained texture, so each retain made by onInputFrame is
                    // balanced.
                    do {
                        if (currentInput != null) {
                            currentInput!!.appTextureFrame.release()
                            currentInput!!.sharedTexture.release()
                        }
                        currentInput = frameChannel.tryReceive().getOrNull()
                    } while (currentInput != null)
                    // NonCancellable lets the processor close even though the job has already been
                    // cancelled.
                    withContext(NonCancellable + Dispatchers.IO + SupervisorJob()) { frameProcessor.close() }
                }
            }
    }

    /**
     * @param running 对算法是否进行处理
     */
    fun setRunning(running: Boolean) {
        this.running = running
    }

    /**
     * 输入帧
     */
    fun onInputFrame(
        inputTexture: TextureHandle,
        timestamp: Long,
    ) {
        if (closed) {
            return
        }
        // Once one frame has completed and processing is switched off, input frames are dropped.
        if (!running && paused) {
            return
        }

        // first get new timestamp
        val newTimestamp = timestampTracker.nextTimestamp(timestamp)

        var input: TextureHandle
        var outputTexture: TextureHandle
        // Before the first frame completes, the first input is retained once into cachedTexture
        // and reused. Example: three early calls send the same cached texture three times, each
        // with its own extra retain.
        if (!paused) {
            if (cachedTexture != null) {
                input = cachedTexture!!
            } else {
                input = inputTexture.retain()
                cachedTexture = input
            }
        } else {
            // After the first completion the cache is freed and each live texture is sent as
            // given.
            if (cachedTexture != null) {
                cachedTexture!!.release()
                cachedTexture = null
            }

            input = inputTexture
        }
        // This extra reference travels in the queue and is released by the consumer coroutine or
        // by the drain in its finally block.
        outputTexture = input.retain()

        // start processing on frame being piped in
        val frame =
            AppTextureFrame(input.id, input.width, input.height)
        // 赋值时间戳
        frame.setTimestamp(newTimestamp)
        // 赋值标志位 标记 FrameProcessor 正在使用 frame
        frame.setInUse()

        // Queued before onNewFrame so the consumer already tracks the frame when the graph starts
        // using it.
        frameChannel.trySend(MediaPipeInput(frame, outputTexture))

        // alert FrameProcessor Image Stream sink there's a new frame to process
        frameProcessor.onNewFrame(frame)
    }

    /**
     * 释放掉这个类
     */
    fun close() {
        if (closed) {
            return
        }
        closed = true
        // Releases the frame the consumer is waiting on. The frame is marked in use again before
        // the release.
        if (currentInput != null) {
            currentInput!!.appTextureFrame.setInUse()
            currentInput!!.appTextureFrame.release()
            currentInput!!.sharedTexture.release()
        }
        currentInput = null

        for (state in outputMap.values) {
            state.texture.release()
        }
        outputMap.clear()

        if (cachedTexture != null) {
            cachedTexture!!.release()
            cachedTexture = null
        }

        for (channel in openChannels) {
            channel.close()
        }

        frameChannel.close()
        // Cancelling ends the consumer loop, and its finally block releases the remaining queued
        // frames and closes the processor.
        job.cancel()
    }

    /**
     * 获取输出的 Texture
     */
    fun getOutputTexture(streamName: String): TextureHandle? {
        if (closed) {
            return null
        }
        // While not running, every stored output texture is released and the map is emptied, so
        // later calls return null until new packets arrive.
        if (!running) {
            for (textureState in outputMap.values) {
                textureState.texture.release()
            }
            outputMap.clear()
            return null
        }

        val state: TextureState = outputMap[streamName] ?: return null

        // Example: lastValue 500000 and state timestamp 400000 give 100, which is under 200, so
        // the flag is set. No shown code clears the flag, so it stays set after that.
        if ((timestampTracker.lastValue - state.timestamp) / 1000 < STALE_TIMEOUT_SECONDS) {
            state.flag = true
        }

        return if (state.flag) {
            state.texture
        } else {
            null
        }
    }

    /**
     * 注册 mediapipe 计算后的回调函数
     */
    fun registerCallback(streamName: String) {
        // Every packet on this stream is copied into a fresh texture stored under the stream name
        // in outputMap.
        frameProcessor.graph.addPacketCallback(
            streamName
        ) { packet ->
            val frame = PacketGetter.getTextureFrame(packet)

            // If the scope is no longer active, the packet frame is released right away instead of
            // being blitted.
            if (!scope.isActive) {
                frame.release()
                return@addPacketCallback
            }

            scope.launch {
                try {
                    val outTexture =
                        renderManager.blitIntoNewTexture(
                            frame.textureName,
                            frame.width,
                            frame.height,
                        )

                    // A new texture replaces the stream's previous one, and the old texture is
                    // released. A first packet creates an entry whose flag starts false.
                    var state = outputMap[streamName]
                    if (state != null) {
                        state.texture.release()
                        state.texture = outTexture
                        state.timestamp = frame.timestamp
                    } else {
                        state = TextureState(outTexture, frame.timestamp, false)
                    }
                    outputMap[streamName] = state
                } catch (e: Exception) {
                    Log.error(TAG, "Error processing texture frame", e)
                } finally {
                    // Releases the packet frame in every case, so MediaPipe gets it back whether
                    // or not the blit succeeded.
                    frame.release()
                }
            }
        }
    }

    /**
     * 设置 MediaPipe 的配置
     */
    fun setInputSidePackets(inputSidePackets: Map<String, Packet>) {
        frameProcessor.setInputSidePackets(inputSidePackets)
    }

    /**
     * 创建 int 类型的 packet
     */
    fun createIntPacket(value: Int): Packet = frameProcessor.packetCreator.createInt32(value)

    /**
     * 观察 MediaPipe 计算的流输出
     *
     * @param streamName 输出流名称
     * @param parser 定义如何将 Packet 转换为 T
     * @return 数据接收端 Channel
     */
    fun <T> observeStream(
        streamName: String,
        parser: (Packet) -> T,
    ): Channel<T> {
        // Unlimited capacity means trySend only fails after close has closed the channel. If the
        // parser throws, the error is logged and that packet is dropped.
        val channel = Channel<T>(capacity = Channel.UNLIMITED)
        openChannels.add(channel)
        frameProcessor.addPacketCallback(streamName, object : PacketCallback {
            override fun process(packet: Packet) {
                try {
                    val t = parser.invoke(packet)
                    channel.trySend(t)
                } catch (e: Exception) {
                    Log.error(TAG, e.message ?: "", e)
                }
            }
        })
        return channel
    }
}
