/*
 * States of one file download; Success and Failed are the only terminal states, and awaitResult
 * waits for them.
 */
package com.jalnelix.android.dance.download

import java.io.File

/**
 * 下载文件状态
 */
sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Float, val currentSize: Long, val totalSize: Long) : DownloadState()
    data class Extracting(val progress: Float) : DownloadState()
    data class Success(val file: File) : DownloadState()
    data class Failed(val error: Throwable) : DownloadState()
}
