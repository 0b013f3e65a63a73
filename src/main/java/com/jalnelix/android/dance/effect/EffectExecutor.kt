/*
 * Runs a node-graph effect pipeline on an EGL-backed coroutine scope. start launches a loop that
 * starts the effect context and the timeline, then passes each frame timestamp to the lazily built
 * EffectContext, whose frame processor attaches the graph, runs it on a texture-callback input,
 * releases the output and publishes progress and texture count. Each in-flight frame is tracked in
 * pendingFrame so awaitFrameCompletion can wait on it. The running and destroyed flags let each
 * transition take effect once: stop allows a later start, while destroy is final.
 */
package com.jalnelix.android.dance.effect

import android.content.Context
import com.jalnelix.android.dance.effect.egl.EglScope
import com.jalnelix.android.dance.effect.node.PipelineNode
import com.jalnelix.android.dance.effect.node.PortData
import com.jalnelix.android.dance.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 特效执行器
 *
 * 职责：
 * 1. 组合底层组件（EGL、Timeline、FrameRateCounter）
 * 2. 提供对外 API（start、stop、pause、resume、destroy）
 * 3. 管理渲染主循环
 *
 * 生命周期：
 * 1. start() - 启动特效，启动执行上下文后开始 Timeline
 * 2. stop() - 停止特效
 * 3. destroy() - 销毁执行器
 *
 * @property appContext 应用级 ApplicationContext
 * @param frameMode 帧处理模式，详见 [FrameMode]
 * @constructor 创建特效执行器
 */
class EffectExecutor(
    private val appContext: Context,
    frameMode: FrameMode = FrameMode.DROP_FRAME
) {
    companion object {
        private const val TAG = "EffectExecutor"
        private const val GRAPH_TAG = "EffectGraph"
    }

    /**
     * True between a successful start and its matching stop; compareAndSet makes concurrent start
     * or stop calls take effect only once.
     */
    private val running = AtomicBoolean(false)

    /**
     * Set by destroy and never cleared, so afterwards start and stop do nothing.
     */
    private val destroyed = AtomicBoolean(false)

    private val eglScope = EglScope()

    /**
     * Deferred for the frame being processed, or null between frames; awaitFrameCompletion reads
     * it and stopLoop cancels it.
     */
    private val pendingFrame = AtomicReference<CompletableDeferred<Unit>?>(null)

    private val textureCallback = TextureCallback()

    private val graph = PipelineNode()

    val timeline = Timeline2(frameMode)

    private val frameRateCounter = FrameRateCounter()

    private val progressState = MutableStateFlow(0f)
    val progress = progressState.asStateFlow()

    private val mutableStateCount = MutableStateFlow(0)
    val stateCount = mutableStateCount.asStateFlow()

    private var job: Job? = null

    /**
     * The frame processor refers back to effectContext, which works because the lambda only runs
     * after the lazy value has been set.
     */
    private val effectContext: EffectContext by lazy {
        EffectContext(
            scope = eglScope.createChildScope(),
            appContext = appContext,
            eglRuntime = eglScope.eglContext,
            // 帧回调：驱动节点图渲染一帧，并释放输出
            frameProcessor = { timestamp ->
                var output: PortData? = null
                try {
                    graph.onAttach(effectContext)
                    val input = PortData(textureCallback)
                    output = graph
                        .executeAsync(timestamp, input)
                        .await()
                    updateProgress()
                } catch (e: Exception) {
                    Log.error(TAG, "Error in frame callback: timestamp=$timestamp", e)
                } finally {
                    // Runs even when awaiting the graph or updating progress throws, so every
                    // produced output is released.
                    output?.release()
                }
            }
        )
    }

    fun pause() = timeline.pause()

    fun resume() = timeline.resume()

    /**
     * Both the start/stop flag and the timeline's activeFlow must be true.
     */
    fun isRunning() = running.get() && timeline.activeFlow.value

    /**
     * 启动特效执行器
     *
     * 流程：
     * 1. 在 EGL 作用域中启动
     * 2. Context.start() → 启动执行上下文
     * 3. Timeline.start() → 启动渲染循环
     * 4. 逐帧渲染
     */
    fun start(): Job {
        // A destroyed or already running executor gets an already completed Job, so callers can
        // always join the result.
        return if (destroyed.get() || !running.compareAndSet(false, true)) {
            CompletableDeferred<Unit>().apply { complete(Unit) }
        } else {
            eglScope.launch {
                effectContext.startContext()
                timeline.start()
                timeline.frameTimestamps
                    .collect { timestamp ->
                        val deferred = CompletableDeferred<Unit>()
                        pendingFrame.set(deferred)
                        try {
                            effectContext.processFrame(timestamp)
                        } finally {
                            // Completed even if processFrame throws or the loop is cancelled; the
                            // reference is cleared only if it is still this frame's deferred, so a
                            // value stopLoop already swapped out is left alone.
                            deferred.complete(Unit)
                            pendingFrame.compareAndSet(deferred, null)
                        }
                    }
            }.also { job = it }
        }
    }

    /**
     * 停止特效执行器（可以重新启动）
     *
     * 流程：
     * 1. 取消渲染 Job
     * 2. Timeline.stop()
     * 3. PipelineNode.stop()
     * 4. Context.stop()
     */
    fun stop(): Job {
        return if (destroyed.get() || !running.compareAndSet(true, false)) {
            CompletableDeferred<Unit>().apply { complete(Unit) }
        } else {
            stopLoop()
        }
    }

    /**
     * Cancels the collecting job first so no further timestamps are processed, then on the EGL
     * scope stops the timeline, cancels the pending frame, stops the graph and context, and resets
     * the counter and progress; the returned Job is that cleanup.
     */
    private fun stopLoop(): Job {
        val previous = job
        previous?.cancel()
        job = null
        return eglScope.launch {
            timeline.stop()
            pendingFrame.getAndSet(null)?.cancel()
            graph.stop()
            effectContext.stopContext()
            frameRateCounter.reset()
            progressState.value = 0f
        }
    }

    /**
     * 销毁执行器（释放所有资源）
     */
    fun destroy(): Job {
        // getAndSet lets only the first call proceed; stopLoop then runs whatever the running flag
        // says.
        return if (destroyed.getAndSet(true)) {
            CompletableDeferred<Unit>().apply { complete(Unit) }
        } else {
            stopLoop()
            // Release runs on a new Default-dispatcher coroutine; a failure while releasing the
            // graph or context is logged and does not prevent destroying the EGL scope.
            CoroutineScope(Dispatchers.Default).launch {
                runCatching {
                    eglScope.withContext {
                        graph.stop()
                        effectContext.releaseContext()
                    }
                }.onFailure { e ->
                    Log.error(TAG, "Error releasing resources", e)
                }
                runCatching {
                    eglScope.destroy().join()
                }.onFailure { e ->
                    Log.error(TAG, "Error destroying EGL scope", e)
                }
            }
        }
    }

    /**
     * 等待当前帧完成；未运行或没有待处理帧时直接返回 true，超时返回 false
     */
    suspend fun awaitFrameCompletion(timeoutMs: Long = 3000L): Boolean {
        // Returns true at once when nothing is pending or the executor isn't running; otherwise
        // waits up to timeoutMs (3000 ms by default) and returns false if the frame hasn't
        // finished.
        val deferred = pendingFrame.get()
        return if (!isRunning() || deferred == null) {
            true
        } else {
            withTimeoutOrNull(timeoutMs) {
                deferred.await()
                true
            } ?: false
        }
    }

    /**
     * 将任务投递到执行上下文执行
     *
     * @param task 要执行的任务
     * @return 投递结果
     */
    fun post(task: () -> Unit): Boolean = effectContext.submit { task() }

    fun execute(block: (PipelineNode) -> Unit): Boolean {
        return post { block(graph) }
    }

    private fun updateProgress() {
        // The value from tick is what progress exposes; stopLoop resets both to zero.
        val t = frameRateCounter.tick()
        progressState.value = t
        val n = effectContext.textureManager.getTextureCount()
        mutableStateCount.value = n
    }

}
