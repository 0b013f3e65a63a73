package com.jalnelix.lib.emojimanager.util

import android.util.Log
import com.jalnelix.lib.emojimanager.WdbEmoticonManager

/**
 * Log of the emoji pack's configuration and updates; written only while the manager's debug
 * flag is on.
 */
object EmojiLog {

    private const val TAG = "EmojiLog"

    @JvmStatic
    fun log(msg: String?) {
        if (WdbEmoticonManager.debug) {
            Log.i(TAG, msg ?: "null")
        }
    }
}
