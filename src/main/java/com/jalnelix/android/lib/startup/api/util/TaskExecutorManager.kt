/*
 * Lazily created singleton that owns two executors for startup tasks: a fixed-size pool sized from
 * the CPU count with a queue bounded at 200, and an unbounded cached pool. Both get their threads
 * from DefaultThreadFactory, which makes non-daemon, maximum-priority threads named
 * startUp-N-thread-M. When the fixed pool's queue is full, the rejection handler passes the
 * runnable to a newly created cached pool instead of dropping it.
 */
package com.jalnelix.android.lib.startup.api.util

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TaskExecutorManager private constructor() {
    private val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue(200)
    private val rejectedHandler =
        RejectedExecutionHandler { r, executor -> Executors.newCachedThreadPool().execute(r) }


    private val executor: ThreadPoolExecutor
    private val cachedExecutor: ExecutorService
    fun getExecutor(): ThreadPoolExecutor {
        return executor
    }

    fun getCachedExecutor(): ExecutorService {
        return cachedExecutor
    }

    private class DefaultThreadFactory : ThreadFactory {

        companion object {
            /**
             * Shared by all factories, so each factory gets its own pool number. init creates the
             * fixed pool's factory first, so its threads are named startUp-1-thread-M and the
             * cached pool's threads startUp-2-thread-M.
             */
            private val poolNumber =
                AtomicInteger(1)
        }

        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup
        private val namePrefix: String

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
            namePrefix = "startUp-" +
                    poolNumber.getAndIncrement() +
                    "-thread-"
        }

        override fun newThread(r: Runnable): Thread {
            val t =
                Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
            if (t.isDaemon) t.isDaemon = false
            if (t.priority != Thread.MAX_PRIORITY) t.priority = Thread.MAX_PRIORITY
            return t
        }
    }

    companion object {
        private const val KEEP_ALIVE_SECONDS = 5 // 存活时间
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * 最少2个线程，最多7个线程
         */
        private val CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 7))
        /**
         * Because the maximum equals the core size, the pool never grows past its core threads,
         * and extra work waits in the queue until the queue is full.
         */
        private val MAX_POOL_SIZE = CORE_POOL_SIZE

        @JvmStatic
        val instance: TaskExecutorManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        { TaskExecutorManager() }
    }

    init {
        StartUpLogger.debug("CPU_COUNT=$CPU_COUNT ,CORE_POOL_SIZE=$CORE_POOL_SIZE ,MAXIMUM_POOL_SIZE=$MAX_POOL_SIZE ")
        executor = ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS.toLong(), TimeUnit.SECONDS,
            workQueue, DefaultThreadFactory(), rejectedHandler
        )
        // Lets even core threads exit after 5 idle seconds, so the pool can shrink to no threads
        // once startup work stops.
        executor.allowCoreThreadTimeOut(true)
        cachedExecutor = Executors.newCachedThreadPool(DefaultThreadFactory())
    }
}
