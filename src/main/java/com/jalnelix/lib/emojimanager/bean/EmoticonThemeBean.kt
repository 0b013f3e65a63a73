/*
 * Serializable emoji theme; toMap turns it and its items into nested maps, and a null emojiList
 * yields an empty list under "emojiList".
 */
package com.jalnelix.lib.emojimanager.bean

import java.io.Serializable

class EmoticonThemeBean : Serializable {
    var path: String = ""
    var emojiList: List<EmoticonItemBean>? = null
    var emojiTheme: String = ""

    fun toMap(): MutableMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["path"] = this.path ?: ""
        map["emojiTheme"] = this.emojiTheme ?: ""
        val list = arrayListOf<MutableMap<String, Any>>()
        this.emojiList?.forEach {
            list.add(it.toMap())
        }
        map["emojiList"] = list
        return map
    }
}
