/*
 * Runs a HandlerThread at urgent-display priority that creates an EglContextState once its looper
 * is ready and hands it to other threads through a deferred. Shutdown goes through releaseRuntime
 * on this thread, which releases the context, completes a second deferred and stops the looper.
 * quit and quitWithTimeout post that step from other threads, and the finally block in run repeats
 * it as a backstop.
 */
package com.jalnelix.android.dance.effect.egl

import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.jalnelix.android.dance.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * 渲染线程。需要借助EGL绑定Context
 */
internal class EglRenderThread : HandlerThread(THREAD_NAME) {

    private val eglContextDeferred = CompletableDeferred<EglContextState>()
    /**
     * Completed once the EGL context has been released; it stops a second release and is what
     * timed quits wait for.
     */
    private val releaseDeferred = CompletableDeferred<Unit>()

    val isRunning: Boolean
        get() = isAlive && !releaseDeferred.isCompleted

    fun isCurrentThread() = currentThread().id == this.id

    fun awaitEglContext(): EglContextState {
        // If the context is not ready yet on this thread or the wait fails, getOrNull yields null
        // and the !! throws a NullPointerException.
        return runCatching {
            if (isCurrentThread()) {
                // 在EGL线程内，EGLContext已在Looper准备完成时创建
                eglContextDeferred.getCompleted()
            } else {
                // 阻塞等待EGLContext的创建。所以不能放在主线程等待
                runBlocking {
                    eglContextDeferred.await()
                }
            }
        }.getOrNull()!!
    }

    override fun run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();
        } finally {
            // Runs after the looper stops; if a quit call already did the release, releaseRuntime
            // returns null and does nothing.
            releaseRuntime()
        }
    }

    override fun onLooperPrepared() {
        // 创建EGLContext相关结构
        val context = EglContextState.create()
        context.setup()
        eglContextDeferred.complete(context)
    }

    /**
     * 外部需要主动等待。操作之后需要等待Thread被释放为止
     */
    override fun quit(): Boolean {
        return when {
            !isRunning -> false
            isCurrentThread() -> {
                releaseRuntime()
                true
            }
            else -> {
                val handler = Handler(looper)
                // Returns only whether the release task was queued, without waiting for it to run.
                handler.post(FunctionRunnable(this::releaseRuntime))
            }
        }
    }

    /**
     * 支持超时时间的退出
     * @return 是否成功退出
     */
    fun quitWithTimeout(timeoutMs: Long = 5000L): Boolean {
        return when {
            !isRunning -> false
            isCurrentThread() -> {
                releaseRuntime()
                true
            }
            else -> {
                /**
                 * 分发一个任务到该线程执行
                 */
                val handler = Handler(looper)
                val posted = handler.post(FunctionRunnable(this::releaseRuntime))
                if (posted) {
                    runBlocking {
                        runCatching {
                            withTimeout(timeoutMs) {
                                // A timeout makes runCatching fail, so false is returned even
                                // though the queued release may still run later.
                                releaseDeferred.await()
                            }
                        }.isSuccess
                    }
                } else {
                    false
                }
            }
        }
    }

    private fun releaseRuntime(): CompletableDeferred<Unit>? {
        val releaser = if (releaseDeferred.isCompleted) {
            // 已经释放了，无需再进行释放
            null
        } else {
            releaseDeferred
        }

        return releaser?.let {
            Log.debug(TAG, "clean EGLResource on thread exit")
            // The context is released before releaseDeferred completes, so any woken waiter finds
            // EGL already freed. super.quit then ends the looper, and the later finally call in
            // run finds the deferred completed and returns null.
            awaitEglContext().release()

            releaser.complete(Unit)
            super.quit()
            releaser
        }
    }

    companion object {

        private const val THREAD_NAME = "EGLThread"
        private const val TAG = THREAD_NAME
    }

}
