package com.jalnelix.android.dance.record

/**
 * 音乐文件（本地资源包中的一段音频）。
 */
data class MusicFile(
    val filePath: String,   // 文件绝对路径
    val fileName: String,   // 文件名
    val duration: Long      // 时长（毫秒）
)
