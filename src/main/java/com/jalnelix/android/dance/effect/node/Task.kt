package com.jalnelix.android.dance.effect.node

import com.jalnelix.android.dance.util.Log
import kotlin.coroutines.cancellation.CancellationException

internal data class Task(val execute: suspend () -> Unit) {
    suspend fun run() {
        // A failed task is only logged and the queue keeps going; a cancelled task
        // propagates its CancellationException.
        try {
            execute.invoke()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.error("TaskExecutor", "Task execution failed", e)
        }
    }
}
