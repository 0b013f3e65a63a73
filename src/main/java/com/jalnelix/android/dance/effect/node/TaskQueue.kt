/*
 * Queues suspend tasks in an unbounded channel, so offer never suspends and fails only after
 * close.
 */
package com.jalnelix.android.dance.effect.node

import kotlinx.coroutines.channels.Channel

/**
 * 任务队列，按顺序执行排队的挂起任务。
 * */
internal class TaskQueue {

    private val queue = Channel<Task>(Channel.UNLIMITED)

    fun offer(callback: suspend () -> Unit): Boolean {
        val task = Task(callback)
        return queue.trySend(task).isSuccess
    }

    /**
     * Runs queued tasks in order and returns once the channel is empty, so later offers wait for
     * the next drain.
     */
    suspend fun drain() {
        while (true) {
            val task = queue.tryReceive().getOrNull() ?: break
            task.run()
        }
    }

    fun close() {
        queue.close()
    }
}
