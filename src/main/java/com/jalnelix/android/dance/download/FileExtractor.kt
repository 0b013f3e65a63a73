/*
 * Moves a finished temp download into its final place: a file that opens as a ZIP is unpacked into
 * targetPath as a directory, and anything else is copied byte for byte to targetPath. Progress is
 * a fraction from 0 to 1, reported per extracted entry or per copied chunk. The temp file itself
 * is left where it is.
 */
package com.jalnelix.android.dance.download

import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * 处理ZIP解压和单文件复制的逻辑
 */
internal class FileExtractor {
    
    /**
     * 提取文件到目标路径
     * 如果是ZIP文件，解压到目标目录
     * 如果是单文件，直接复制到目标位置
     * @param tempFile 临时文件
     * @param targetPath 目标路径（对于ZIP是目录，对于单文件是文件路径）
     * @param onProgress 进度回调 (0.0 to 1.0)
     */
    fun extractTo(tempFile: File, targetPath: File, onProgress: ((Float) -> Unit)? = null): File {
        // The format is decided by trying to open the file as a ZIP, not by its name or extension.
        if (isZipFile(tempFile)) {
            targetPath.mkdirs()
            unzipTo(tempFile, targetPath, onProgress)
        } else {
            // 对于单文件，确保父目录存在
            targetPath.parentFile?.mkdirs()
            copyFileTo(tempFile, targetPath, onProgress)
        }
        return targetPath
    }
    
    /**
     * 解压ZIP文件到指定目录
     */
    private fun unzipTo(zipFile: File, targetDir: File, onProgress: ((Float) -> Unit)?) {
        ZipFile(zipFile).use { zip ->
            val entries = zip.entries().asSequence()
                .filterNot { it.isDirectory }
                .toList()
            val totalEntries = entries.size
            
            // An archive holding only directory entries, or none, still reports completion once.
            if (totalEntries == 0) {
                onProgress?.invoke(1f)
                return
            }
            
            entries.forEachIndexed { index, entry ->
                extractEntry(zip, entry, targetDir)
                // For example, the 3rd of 4 files gives 3/4 = 0.75, and the last always gives 1.0.
                val progress = (index + 1).toFloat() / totalEntries
                onProgress?.invoke(progress)
            }
        }
    }
    
    /**
     * 复制文件到目标位置
     */
    private fun copyFileTo(source: File, dest: File, onProgress: ((Float) -> Unit)?) {
        val totalSize = source.length()
        var copiedSize = 0L
        
        source.inputStream().use { input ->
            dest.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                var bytes: Int
                while (input.read(buffer).also { bytes = it } != -1) {
                    output.write(buffer, 0, bytes)
                    copiedSize += bytes
                    // Guarding on totalSize avoids dividing by zero, so an empty source produces
                    // no progress calls.
                    if (totalSize > 0) {
                        onProgress?.invoke(copiedSize.toFloat() / totalSize)
                    }
                }
            }
        }
    }

    /**
     * 解压单个条目
     */
    private fun extractEntry(zip: ZipFile, entry: ZipEntry, targetDir: File) {
        // The separator appended in the check below stops a sibling such as targetDir-x from
        // passing the prefix test.
        val outFile = File(targetDir, entry.name)
        // 防止条目名称中的 "../" 把文件写到目标目录之外
        if (!outFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
            throw IOException("Zip entry outside target dir: ${entry.name}")
        }
        outFile.parentFile?.mkdirs()
        
        zip.getInputStream(entry).use { input ->
            outFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }

    /**
     * 检查文件是否为ZIP格式
     */
    private fun isZipFile(file: File): Boolean = try {
        // Opening and closing the archive is the whole test; any exception, including a missing
        // file, counts as not a ZIP.
        ZipFile(file).use { }
        true
    } catch (e: Exception) {
        false
    }
}
