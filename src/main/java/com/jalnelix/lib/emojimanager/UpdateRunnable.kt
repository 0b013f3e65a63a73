package com.jalnelix.lib.emojimanager

import android.content.Context
import android.util.Log

/**
 * Downloads and installs a newer emoji pack; the download's listener finishes the work.
 */
internal class UpdateRunnable(
    private val context: Context,
    private val newVersion: String,
    private val zipUrl: String
) : Runnable {

    override fun run() {
        try {
            WdbEmoticonManager.doInitNetWork(context, newVersion, zipUrl)
        } catch (e: Exception) {
            Log.e("UpdateRunnable", "Emoji pack update failed to start", e)
            WdbEmoticonManager.isInitIng = false
        }
    }
}
