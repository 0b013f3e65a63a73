/*
 * Final outcome of a download: either the produced file or the error.
 */
package com.jalnelix.android.dance.download

import java.io.File

/**
 * 下载结果
 */
sealed class DownloadResult {
    data class Success(val file: File) : DownloadResult()
    data class Failed(val error: Throwable) : DownloadResult()
}
