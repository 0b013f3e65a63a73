/*
 * Adapts a download result to an EmojiDownLoadListener: success needs both a success flag and a
 * non-empty result.
 */
package com.jalnelix.lib.emojimanager.util

import com.fenvolin.download.DownloadListener

internal class DownloadCallback2(private val listener: EmojiDownLoadListener, private val path: String?): DownloadListener {

    override fun onDownload(success: Boolean, result: String?) {
        if (success) {
            if (!result.isNullOrEmpty()) {
                // A non-null path takes precedence over the result.
                listener.onSuccess(path ?: result)
            } else {
                listener.onFail()
            }
        } else {
            listener.onFail()
        }
    }

}
