/*
 * Callback with a single argument-free update notification.
 */
package com.jalnelix.lib.emojimanager.util

interface EmojiUpdateListener {
    fun onEmojiUpdate()
}
