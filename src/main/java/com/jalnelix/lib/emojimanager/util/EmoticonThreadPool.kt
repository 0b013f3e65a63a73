/*
 * Sends emoticon work to VExecutorManager's computation executor, or to its main executor.
 */
package com.jalnelix.lib.emojimanager.util

import com.jalnelix.android.lib.executor.VExecutorManager
import java.util.concurrent.ExecutorService

class EmoticonThreadPool {
    companion object Pool {
        // 线程池
        private val threadPool: ExecutorService = VExecutorManager.INSTANCE.computation()

        fun execute(runnable: Runnable) {
            threadPool.execute(runnable)
        }

        fun executeInMainThread(runnable: Runnable) {
            VExecutorManager.INSTANCE.main().execute(runnable)
        }
    }
}
