/*
 * Loads an emoticon theme from config.json in a directory, caches it, and wraps the text inside
 * each emoticon value's brackets with the SEPARATOR character on both sides. loadThemeMap reads
 * the file through readConfigJson, parses it with JsonUtil, gives each group the directory path
 * with a trailing separator, then normalizes the values. loadThemeMapAsMap turns a null result
 * into an empty map. There is one lazily created instance, and the cache is a companion var shared
 * by all callers.
 */
package com.jalnelix.lib.emojimanager.util

import android.content.Context
import android.text.TextUtils
import com.jalnelix.lib.emojimanager.bean.EmoticonThemeMapBean
import com.jalnelix.lib.emojimanager.bean.EmoticonZipBean
import java.io.File
import java.io.FileInputStream

class EmoticonManager private constructor() {

    /**
     * Decodes the bytes with the platform default charset. Returns an empty string when the file
     * is missing, reading fails, or the conversion yields null.
     */
    private fun readConfigJson(path: String): String {
        try {
            val configFile = File(path + File.separator + CONFIG_FILE_NAME)
            if (configFile.exists()) {
                val bytes = FileInputStream(configFile).use { EmoticonUtil.Emoticon.convertStreamToByte(it) }
                return if (bytes != null) String(bytes) else ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 读取 config.json，并将其中 emojiList.value 修改为中括号内两侧带空格的格式
     */
    fun loadThemeMap(filePath: String, reload: Boolean, ctx: Context): EmoticonThemeMapBean? {
        try {
            // Unless reload is true, the cached theme is returned whatever filePath is given. A
            // failed load returns null but leaves the old cache in place.
            if (cachedThemeMap != null && !reload) {
                return cachedThemeMap
            }

            val configJson = readConfigJson(filePath)
            if (TextUtils.isEmpty(configJson)) {
                return null
            }

            val emoticonZipBean = JsonUtil.fromJson(configJson, EmoticonZipBean::class.java)

            val themeMap = EmoticonThemeMapBean().apply {
                emoji = emoticonZipBean?.emoji
            }

            themeMap.emoji?.forEach { emoticonZipBean ->
                emoticonZipBean.path = if (filePath.endsWith(File.separator)) {
                    filePath
                } else {
                    filePath + File.separator
                }

                emoticonZipBean.emojiList?.forEach { emoticonBean ->
                    if (!TextUtils.isEmpty(emoticonBean.value) && !emoticonBean.value.contains(SEPARATOR)) {
                        val start = emoticonBean.value.indexOfFirst { it == '[' }
                        val end = emoticonBean.value.indexOfFirst { it == ']' }
                        emoticonBean.value = "[$SEPARATOR${emoticonBean.value.substring(start + 1, end)}$SEPARATOR]"
                    }
                }
            }

            cachedThemeMap = themeMap
            return themeMap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun loadThemeMapAsMap(filePath: String, reload: Boolean, ctx: Context): Map<String, Any?>? {
        val themeMap = loadThemeMap(filePath, reload, ctx)
        return if (themeMap != null) themeMap.toMap() else HashMap()
    }

    companion object {
        private const val SEPARATOR = "\u2006"

        private val instanceLazy: Lazy<EmoticonManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EmoticonManager()
        }

        private const val CONFIG_FILE_NAME = "config.json"

        var cachedThemeMap: EmoticonThemeMapBean? = null

        val instance: EmoticonManager by instanceLazy
    }
}
