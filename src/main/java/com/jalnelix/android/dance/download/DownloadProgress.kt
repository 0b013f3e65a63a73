package com.jalnelix.android.dance.download

/**
 * 下载进度信息
 * @param url 文件URL
 * @param state 当前状态
 * @param totalProgress 总进度
 */
data class DownloadProgress(
    val url: String,
    val state: DownloadState,
    val totalProgress: Float
)
