/*
 * Convenience extensions: one gets the DownloadManager for a Context, the other suspends on a
 * progress flow and turns its final state into a DownloadResult.
 */
package com.jalnelix.android.dance.download

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Context 便捷扩展
 */
fun Context.getDownloadManager(): DownloadManager = DownloadManager.getInstance(this)


/**
 * Flow 便捷扩展：等待下载成功或失败
 */
suspend fun Flow<DownloadProgress>.awaitResult(): DownloadResult {
    // Stops collecting at the first Success or Failed; if the flow completes without one, first
    // throws NoSuchElementException.
    val finalProgress = first { it.state is DownloadState.Success || it.state is DownloadState.Failed }
    return when (val state = finalProgress.state) {
        is DownloadState.Success -> DownloadResult.Success(state.file)
        is DownloadState.Failed -> DownloadResult.Failed(state.error)
        else -> throw IllegalStateException("Unexpected state: $state")
    }
}
