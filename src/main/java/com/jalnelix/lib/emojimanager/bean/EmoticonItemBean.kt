/*
 * Serializable emoji entry whose toMap copies key, value and fileName into a new HashMap.
 */
package com.jalnelix.lib.emojimanager.bean

import java.io.Serializable

class EmoticonItemBean : Serializable {
    var key: String = ""
    var value: String = ""
    var fileName: String = ""

    fun toMap(): MutableMap<String, Any> {
        val map = hashMapOf<String, Any>()
        map["key"] = this.key ?: ""
        map["value"] = this.value ?: ""
        map["fileName"] = this.fileName ?: ""
        return map
    }
}
