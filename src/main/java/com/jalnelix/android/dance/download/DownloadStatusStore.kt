/*
 * Persists a per-URL downloaded flag in a private SharedPreferences file, keyed by the same name
 * UrlFileNames gives the final file. markDownloaded sets the flag and clearDownloaded removes it,
 * while isDownloaded needs both the flag and the target file on disk.
 */
package com.jalnelix.android.dance.download

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.io.File

/**
 * 使用SharedPreferences管理下载状态
 * 根据URL存储标志，以URL生成的文件名作为键
 */
internal class DownloadStatusStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    
    /**
     * 检查指定URL是否已下载
     * 仅当标志设置为true且文件实际存在时才返回true
     */
    fun isDownloaded(url: String, targetFile: File): Boolean {
        val fileName = UrlFileNames.buildFileName(url)
        // 只有当标志为true且文件实际存在时，才返回true
        return targetFile.exists() && prefs.getString(fileName, null) == "true"
    }
    
    /**
     * 将指定URL标记为已下载
     */
    fun markDownloaded(url: String) {
        val fileName = UrlFileNames.buildFileName(url)
        prefs.edit {
            putString(fileName, "true")
        }
    }
    
    /**
     * 清除指定URL的下载状态
     */
    fun clearDownloaded(url: String) {
        val fileName = UrlFileNames.buildFileName(url)
        prefs.edit {
            remove(fileName)
        }
    }

    private companion object {
        private const val PREFS_NAME = "dance_download_prefs"
    }
}
