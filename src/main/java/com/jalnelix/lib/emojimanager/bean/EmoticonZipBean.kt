package com.jalnelix.lib.emojimanager.bean

import java.io.Serializable

/**
 * The config.json of an emoji pack: its version and its themes.
 */
class EmoticonZipBean : Serializable {
    var version: String? = null
    var emoji: List<EmoticonThemeBean>? = null
}
