/*
 * Ties an EGL render thread to a coroutine scope. Tasks launched here run on that thread through a
 * Handler dispatcher under a SupervisorJob, so one failing child does not cancel its siblings. An
 * uncaught exception, cancel or destroy cancels the scope. Once the supervisor job completes, its
 * completion callback quits the render thread, which releases the EGL context. destroy also waits
 * for the thread to end.
 */
package com.jalnelix.android.dance.effect.egl

import android.os.Handler
import com.jalnelix.android.dance.util.Log
import com.jalnelix.android.lib.instrument.thread.ShadowThread
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * 基础的EGL作用域，使用协程。
 * 为EGL的生命周期与作用域的生命周期进行绑定提供能力。
 */
class EglScope {

    private val renderThread = EglRenderThread().also {
        // Starting the thread here matters: HandlerThread.getLooper, used for the dispatcher
        // below, waits for the looper only on a started thread.
        ShadowThread.setThreadName(it, "\u200bcom.jalnelix.android.dance.effect.egl.EGLScope").start()
    }

    /**
     * 创建一个异步Handler的调度器。
     * 可以将后续所有的操作都放置在EGL线程中。并且是异步的。
     */
    private val handlerDispatcher = Handler(renderThread.looper).asCoroutineDispatcher()

    /**
     * 设置SupervisorJob。
     * 也就是说，这第一层子该元素的处理方式为：有任意的子协程发生了异常，不会影响其他同级的子协程。
     * 因为所有的异步操作都存在直接失败的可能。EGL的各种操作都需要非常小心的处理异常。
     */
    private val supervisorJob = SupervisorJob()

    /**
     * 对异常的最终处理方式为，无论代码的哪一个位置出现了崩溃，
     * 我们都将该EGLScope标记为失败。
     *
     * Note:
     * 这里没有处理异常支持的策略。
     */
    private val exceptionHandler = EglScopeExceptionHandler()

    /**
     * 最终的协程上下文。由于EGL很特殊，所以需要使用单线程处理。
     * EGL要求同一个线程中需要绑定上一个EGLContext才能对指定的Surface发送命令。
     */
    private val context = handlerDispatcher + supervisorJob + exceptionHandler

    /**
     * 后续所有的异步操作都依托于该CoroutineScope进行
     */
    private lateinit var scope: CoroutineScope

    init {
        scope = CoroutineScope(context)
        // Runs on whichever thread finishes the job. On the render thread quit releases at once;
        // on any other thread it posts the release.
        supervisorJob.invokeOnCompletion {
            // 该Job完成后，渲染线程也不再需要存活
            renderThread.quit()
        }
    }

    /**
     * EGL功能的上下文。在EGL线程之外获取时会阻塞等待其创建完成。
     */
    val eglContext: EglContextState
        get() = renderThread.awaitEglContext()

    val isActive: Boolean
        get() = renderThread.isRunning && context.isActive

    /**
     * 发射一个新的任务到异步 EGL 线程
     *
     * 依附于该作用域的任务会在作用域取消后一并取消。
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)

    /**
     * 发射一个新的任务到异步 EGL 线程，并返回一个 [Deferred]。可以通过该对象的 [Deferred.await] 获取结果或取消
     */
    fun <T> async(block: suspend CoroutineScope.() -> T) = scope.async(block = block)

    /**
     * 在 EGL 线程中执行该任务，并挂起直到其完成。
     *
     * @return 事件执行的结果
     */
    suspend fun <T> withContext(block: suspend CoroutineScope.() -> T): T {
        // Only the dispatcher changes, so the block keeps the caller's Job and is not cancelled by
        // cancelling this scope. The named context argument makes this call resolve to the kotlinx
        // withContext, not to this member.
        return withContext(context = handlerDispatcher, block = block)
    }

    /**
     * 创建自己独立作用域的子作用域。该子作用域依附于 [supervisorJob] 进行创建。当主作用域失败或生命周期结束后，会对该子作用域有影响。
     */
    fun createChildScope() = CoroutineScope(handlerDispatcher + Job(supervisorJob))

    /**
     * 销毁 EGL 会话，取消会话内部的所有作用域并释放相关资源。
     *
     * @return 会话完全关闭的 Job。可以 join 该 Job 以等待会话完全释放资源。
     */
    fun destroy() = CoroutineScope(Dispatchers.IO).launch {
        Log.debug(TAG, "Destroying EGL scope")

        // 发送作用域取消信号，覆盖依附于该会话的所有任务
        scope.cancel("destroy")
        // Blocks until the thread exits, which happens after the supervisor job completes and the
        // posted release stops the looper; that is why this runs on the IO dispatcher.
        renderThread.join()
    }

    /**
     * 取消 EGL 会话内的所有任务
     */
    fun cancel() {
        // Triggers the same shutdown as destroy but returns without waiting for the thread.
        scope.cancel("cancel")
    }

    private inner class EglScopeExceptionHandler :
        CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // 一律取消作用域
            Log.error(TAG, "uncaught exception", exception)
            // Receives failures of launch coroutines in this scope, while async failures stay in
            // their Deferred. Cancelling with the exception completes the supervisor and so ends
            // the render thread.
            scope.cancel("fatal error", exception)
        }
    }

    companion object {

        private const val TAG = "EGLScope"

    }

}
