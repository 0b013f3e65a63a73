package com.jalnelix.android.dance.effect.node

import com.jalnelix.android.dance.util.Log

internal data class Task(val execute: suspend () -> Unit) {
    suspend fun run() {
        // This also catches CancellationException, so a failed or cancelled task is only logged
        // and the queue keeps going.
        try {
            execute.invoke()
        } catch (e: Throwable) {
            Log.error("TaskExecutor", "Task execution failed", e)
        }
    }
}
