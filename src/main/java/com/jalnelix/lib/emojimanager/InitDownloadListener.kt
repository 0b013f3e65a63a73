package com.jalnelix.lib.emojimanager

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.jalnelix.lib.emojimanager.util.CardViewHolder
import com.jalnelix.lib.emojimanager.util.EmojiDownLoadListener
import com.jalnelix.lib.emojimanager.util.EmoticonLogger
import com.jalnelix.lib.emojimanager.util.EmoticonThemeLoader
import com.jalnelix.lib.emojimanager.util.EmoticonThreadPool
import com.jalnelix.lib.emojimanager.util.EmoticonUtil
import java.io.File

/**
 * Finishes an emoji pack update once its zip is downloaded to zipPath: unzips it into
 * targetPath, records that folder and the new version, marks the previous folder for deletion
 * at the next init, reloads the themes and tells the update listeners on the main thread. The
 * result is tracked as "emojiUpdate" ("1" success, "0" failure).
 */
internal class InitDownloadListener(
    private val zipPath: String,
    private val targetPath: String,
    private val context: Context,
    private val newVersion: String,
    private val lastPath: String,
    private val startTime: Long
) : EmojiDownLoadListener {

    override fun onSuccess(path: String) {
        var success = false
        try {
            success = EmoticonUtil.Emoticon.unZip(zipPath, targetPath, context)
            if (success) {
                EmoticonUtil.Emoticon.putSpString(context, EmoticonUtil.EMOTICON_PATH_KEY, targetPath)
                EmoticonUtil.Emoticon.saveNewVersion(context, newVersion)
                if (!TextUtils.isEmpty(lastPath) && lastPath != targetPath) {
                    EmoticonUtil.Emoticon.putSpString(context, EmoticonUtil.NEED_DEL_OLD_EMOJI_KEY, lastPath)
                }
                EmoticonThemeLoader.instance.loadThemeMap(targetPath, true, context)
                EmoticonThreadPool.executeInMainThread(EmojiUpdateNotifier)
                EmoticonLogger.log("emoji updated to $newVersion at $targetPath")
            } else {
                EmoticonLogger.log("emoji unzip failed")
            }
            EmoticonUtil.Emoticon.delFileRecursive(File(zipPath))
        } finally {
            WdbEmoticonManager.isInitIng = false
            track(success)
        }
    }

    override fun onFail() {
        EmoticonLogger.log("emoji download failed")
        WdbEmoticonManager.isInitIng = false
        track(false)
    }

    private fun track(success: Boolean) {
        CardViewHolder.track("emojiUpdate", if (success) "1" else "0",
            (SystemClock.elapsedRealtime() - startTime).toString(), hashMapOf(Pair("version", newVersion)))
    }
}
