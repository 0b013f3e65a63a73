package com.jalnelix.lib.emojimanager.util

import com.fenvolin.download.DownloadListener

/**
 * Turns the download library's result into an [EmojiDownLoadListener] call: success with the
 * saved path (the requested path, or the one the library reports), failure otherwise.
 */
internal class DownloadListenerAdapter(
    private val listener: EmojiDownLoadListener,
    private val path: String?
) : DownloadListener {

    override fun onDownload(success: Boolean, result: String?) {
        val saved = path ?: result
        if (success && !saved.isNullOrEmpty()) {
            listener.onSuccess(saved)
        } else {
            listener.onFail()
        }
    }
}
