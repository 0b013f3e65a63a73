/*
 * Derives stable names from a URL string: the final name joins a cleaned last path segment with
 * the hex MD5 of the full URL, while the temp name uses the MD5 alone. The hash keeps names for
 * different URLs apart even when their last segments match.
 */
package com.jalnelix.android.dance.download

import java.net.URL
import java.security.MessageDigest

/**
 * 基于URL为下载构建唯一的文件名
 */
internal object UrlFileNames {
    
    /**
     * 基于URL生成最终文件名（ZIP目录或单文件名称）
     * 格式：<cleaned_url_path>_<url_md5>
     */
    fun buildFileName(url: String): String {
        val md5 = md5Hex(url)
        val urlPath = getUrlBaseName(url)
        return "${urlPath}_$md5"
    }
    
    /**
     * 基于URL生成临时文件名
     * 格式：<url_md5>_temp
     */
    fun buildTempFileName(url: String): String {
        return "${md5Hex(url)}_temp"
    }
    
    /**
     * 从URL中提取基础名称
     */
    private fun getUrlBaseName(url: String): String {
        return try {
            val path = URL(url).path
            val lastSlash = path.lastIndexOf('/')
            if (lastSlash >= 0 && lastSlash < path.length - 1) {
                val fileName = path.substring(lastSlash + 1)
                val nameWithoutQuery = fileName.split('?')[0]
                // 清理非法字符
                val cleaned = nameWithoutQuery.replace(Regex("[^a-zA-Z0-9._-]"), "_")
                cleaned.take(50) // 如果太长则截断
            } else {
                "download"
            }
        } catch (e: Exception) {
            "download"
        }
    }
    
    /**
     * 计算字符串的MD5哈希
     */
    private fun md5Hex(input: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
        // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
        return bytes.joinToString(separator = "") { "%02x".format(it) }
    }
}
