/*
 * Resolves, for one download URL, a final path under filesDir/dance and a temporary file under
 * cacheDir/dance, both named through UrlFileNames so a URL always maps to the same two paths.
 */
package com.jalnelix.android.dance.download

import android.content.Context
import java.io.File

/**
 * 管理下载文件的路径结构
 */
internal class DownloadPaths(private val context: Context) {

    private companion object {
        private const val ROOT_DIR = "dance"
    }
    
    /**
     * 获取最终文件的存储路径（在filesDir下）
     * 如果是ZIP，返回目录；如果是单文件，返回文件路径
     */
    fun getFilesFile(url: String): File {
        val fileName = UrlFileNames.buildFileName(url)
        return File(File(context.filesDir, ROOT_DIR), fileName)
    }
    
    /**
     * 获取下载临时文件路径（在cacheDir下）
     */
    fun getCacheTempFile(url: String): File {
        // Only the cache side creates its directory here; the final path's parents are made later
        // by FileExtractor.
        val tempDir = File(context.cacheDir, ROOT_DIR).apply {
            mkdirs()
        }
        val fileName = UrlFileNames.buildTempFileName(url)
        return File(tempDir, fileName)
    }
}
