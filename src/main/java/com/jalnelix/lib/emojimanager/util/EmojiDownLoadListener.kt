/*
 * Callback pair reporting an emoji download's outcome; onSuccess receives a path.
 */
package com.jalnelix.lib.emojimanager.util

interface EmojiDownLoadListener {
    fun onSuccess(path: String)
    fun onFail()
}
