/*
 * Reads config.json from an emoticon directory, parses it with JsonUtil into an EmoticonZipBean
 * and builds an EmoticonThemeMapBean. Each resource gets the directory path, and each bracketed
 * value is rewritten with a marker character just inside its brackets. The result is cached in a
 * companion-level themeMap shared by every caller and reused unless reload is true. setThemeMap
 * can replace that cache directly, and loadThemeMapAsMap returns the result as a Map.
 */
package com.jalnelix.lib.emojimanager.util

import android.content.Context
import android.text.TextUtils
import com.jalnelix.lib.emojimanager.bean.EmoticonThemeMapBean
import com.jalnelix.lib.emojimanager.bean.EmoticonZipBean
import java.io.File
import java.io.FileInputStream

/**
 * The private constructor limits instances to the lazy singleton.
 */
class EmoticonThemeLoader private constructor() {
    /**
     * Returns an empty string when the file is missing, when reading throws or when no bytes come
     * back. Bytes are decoded as UTF-8, the default for Kotlin's String(ByteArray).
     */
    private fun readConfigFile(dirPath: String): String {
        var content = ""
        try {
            val confFile = File(dirPath + File.separator + configFileName)
            if (confFile.exists()) {
                val content1 = FileInputStream(confFile).use { EmoticonUtil.convertStreamToByte(it) }
                content1?.let { content = String(it) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return content
    }


    fun loadThemeMap(
        filePath: String,
        reload: Boolean,
        context: Context,
    ): EmoticonThemeMapBean? {
        try {
            // The cache is returned without comparing filePath, so a different directory still
            // gets the cached map unless reload is true.
            if (themeMap != null && !reload) return themeMap
            val configFileJson = readConfigFile(filePath)
            // A missing or empty config returns null and leaves the existing cache untouched.
            if (TextUtils.isEmpty(configFileJson)) return null
            val emoticonZipInfo: EmoticonZipBean? = JsonUtil.fromJson(
                configFileJson,
                EmoticonZipBean::class.java
            )
            val newMap = EmoticonThemeMapBean()
            newMap.emoji = emoticonZipInfo?.emoji
            for (emoticonResBean in newMap.emoji.orEmpty()) {
                // Normalizes the path to end with a separator, e.g. "/a/emo" becomes "/a/emo/".
                if (!filePath.endsWith(File.separator)) {
                    emoticonResBean.path = filePath + File.separator
                } else {
                    emoticonResBean.path = filePath
                }
                for (emoticonSubBean in emoticonResBean.emojiList.orEmpty()) {
                    // Values that already contain the marker are left as they are.
                    if (!TextUtils.isEmpty(emoticonSubBean.value)
                        && !emoticonSubBean.value!!.contains(markerChar)
                    ) {
                        // Uses the first '[' and the first ']'. "[smile]" gives start 0 and end 6,
                        // producing "[" + marker + "smile" + marker + "]". Without a ']', end
                        // stays −1, substring throws and the catch returns null.
                        var end = -1
                        var start = -1
                        for (i in 0 until emoticonSubBean.value!!.length) {
                            if (emoticonSubBean.value!![i] == '[') {
                                start = i
                                break
                            }
                        }
                        for (i in 0 until emoticonSubBean.value!!.length) {
                            if (emoticonSubBean.value!![i] == ']') {
                                end = i
                                break
                            }
                        }
                        emoticonSubBean.value =
                            "[$markerChar${
                                emoticonSubBean.value!!.substring(start + 1,
                                    end)
                            }$markerChar]"
                    }
                }
            }
            // The cache is replaced only after every entry has been rewritten without an
            // exception.
            themeMap = newMap
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any failure returns null and keeps the previous cache.
            return null
        }
        return themeMap
    }

    //将读取到的配置信息转换为Map
    fun loadThemeMapAsMap(
        filePath: String,
        reload: Boolean,
        context: Context,
    ): Map<String, Any>? {
        val emoticonThemeMapBean: EmoticonThemeMapBean? =
            loadThemeMap(filePath, reload, context)
        emoticonThemeMapBean?.let {
            return it.toMap()
        }
        // A failed load yields an empty map rather than null.
        return HashMap()
    }


    companion object {
        /**
         * The synchronized lazy creates exactly one loader, even with concurrent first access.
         */
        val instance: EmoticonThemeLoader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            EmoticonThemeLoader()
        }

        /** The shared loader; the same as [instance]. */
        @JvmStatic
        fun getInstanceLazy(): EmoticonThemeLoader = instance

        private val configFileName = "config.json"
        /**
         * The single character inserted inside each value's brackets, also used to recognize
         * values already rewritten.
         */
        private val markerChar = "\u2006"
        /**默认主题Map**/
        private var themeMap: EmoticonThemeMapBean? = null


        /**
         * 设置主题内容
         */
        fun setThemeMap(themeMap: EmoticonThemeMapBean?) {
            // Replaces the cache shared by all callers; the next load without reload returns it,
            // and null makes the next load read the file.
            Companion.themeMap = themeMap
        }

        fun getThemeMap(): EmoticonThemeMapBean? {
            return themeMap
        }

    }
}
