/*
 * Runs a context through the ContextState lifecycle and drives per-frame work: each frame drains
 * queued tasks, lets frameProcessor register the nodes it uses via addNode, then stops nodes that
 * were active last frame but were not registered this time. Each state change goes through
 * compareAndSet on an atomic reference, so each lifecycle hook runs at most once per transition.
 * Lifecycle and frame methods run in the coroutine context of getCoroutineScope(). Each frame's
 * outcome is emitted on frames as FrameUpdated or Error.
 */
package com.jalnelix.android.dance.effect.node

import com.jalnelix.android.dance.util.Log
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * @param frameProcessor 每帧调用的处理函数
 */
abstract class NodeContext(
    private val frameProcessor: (suspend (frameTime: Long) -> Unit)
) {
    private val state = AtomicReference(ContextState.INITIAL)
    private val frameQueue = TaskQueue()

    abstract fun getCoroutineScope(): CoroutineScope

    /**
     * Created with no replay and no extra buffer, so emit suspends processFrame until every
     * current collector has taken the event; with no collectors it returns at once.
     */
    private val mutableFrames = MutableSharedFlow<FrameEvent>()

    val frames: SharedFlow<FrameEvent> = mutableFrames.asSharedFlow()

    private val nodes = mutableSetOf<BaseNode>()

    /**
     * Snapshot of the nodes registered during the previous successful frame, compared against
     * nodes to find ones to stop.
     */
    private var activeNodes = emptySet<BaseNode>()

    protected open suspend fun onStart() {}

    protected open suspend fun onStop() {}

    protected abstract suspend fun onCreate()

    protected abstract suspend fun onRelease()

    fun getState(): ContextState = state.get()

    fun isStarted(): Boolean = state.get() == ContextState.STARTED

    fun addNode(node: BaseNode) {
        nodes.add(node)
    }

    /**
     * Returns false only after release; otherwise the result of offering the task to the frame
     * queue.
     */
    fun submit(task: suspend () -> Unit): Boolean {
        if (state.get() == ContextState.RELEASED) {
            Log.warn("Context", "Context已释放，无法提交任务")
            return false
        }
        return frameQueue.offer(task)
    }

    suspend fun createContext() = withContext(getCoroutineScope().coroutineContext) {
        if (state.get() != ContextState.INITIAL) return@withContext
        if (state.compareAndSet(ContextState.INITIAL, ContextState.CREATED)) {
            Log.info("Context", "Creating context")
            onCreate()
            Log.info("Context", "Context created successfully")
        }
    }

    suspend fun startContext() = withContext(getCoroutineScope().coroutineContext) {
        // Starting from INITIAL creates first, so one call moves INITIAL to CREATED to STARTED.
        if (state.get() == ContextState.INITIAL) {
            createContext()
        }

        val current = state.get()
        if (current == ContextState.CREATED || current == ContextState.STOPPED) {
            if (state.compareAndSet(current, ContextState.STARTED)) {
                Log.info("Context", "Starting context")
                onStart()
                Log.info("Context", "Context started successfully")
            }
        }
    }

    suspend fun stopContext() = withContext(getCoroutineScope().coroutineContext) {
        val current = state.get()
        if (current == ContextState.STARTED) {
            if (state.compareAndSet(current, ContextState.STOPPED)) {
                Log.info("Context", "Stopping context")
                onStop()
                Log.info("Context", "Context stopped successfully")
            }
        }
    }

    suspend fun releaseContext() = withContext(getCoroutineScope().coroutineContext) {
        stopContext()

        // getAndSet lets only the first release proceed; a context released straight from INITIAL
        // closes the queue but skips onRelease.
        val current = state.getAndSet(ContextState.RELEASED)
        if (current != ContextState.RELEASED) {
            Log.info("Context", "Releasing context")

            frameQueue.close()

            if (current == ContextState.CREATED || current == ContextState.STARTED || current == ContextState.STOPPED) {
                onRelease()
            }

            Log.info("Context", "Context released successfully")
        }
    }

    /**
     *
     * @param frameTime 当前帧的帧时间
     */
    suspend fun processFrame(frameTime: Long): Boolean = withContext(getCoroutineScope().coroutineContext) {
        if (state.get() != ContextState.STARTED) {
            Log.warn("Context", "Cannot update frame in state: ${state.get()}, timestamp=$frameTime")
            return@withContext false
        }

        try {
            // 先更新内部队列
            frameQueue.drain()

            // Cleared before frameProcessor so only nodes added during this frame count as used.
            nodes.clear()

            frameProcessor(frameTime)

            // For example, active {A, B} and this frame's {B, C} give diff {A}; A is stopped and
            // activeNodes becomes {B, C}.
            val diff = (activeNodes - nodes)
            if (diff.isNotEmpty()) {
                Log.info("Context", "Removed nodes: ${diff.joinToString { it.toString() }}")
            }

            diff.forEach { it.stop() }

            // Copied because nodes is cleared and refilled next frame.
            activeNodes = nodes.toSet()

            mutableFrames.emit(FrameEvent.FrameUpdated(frameTime))

            true
        } catch (e: Exception) {
            Log.error("Context", "Error processing frame at timestamp=$frameTime", e)
            mutableFrames.emit(FrameEvent.Error(e))
            false
        }
    }
}
