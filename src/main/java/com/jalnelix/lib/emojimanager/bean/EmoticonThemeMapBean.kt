package com.jalnelix.lib.emojimanager.bean

import java.io.Serializable

/**
 * Every installed emoji theme, as read from the pack's config.json.
 */
class EmoticonThemeMapBean : Serializable {
    var emoji: List<EmoticonThemeBean>? = null

    /** {"emoji": [theme maps]}; a null list becomes an empty one. */
    fun toMap(): MutableMap<String, Any> {
        val map = hashMapOf<String, Any>()
        val list = arrayListOf<MutableMap<String, Any>>()
        emoji?.forEach { list.add(it.toMap()) }
        map["emoji"] = list
        return map
    }
}
