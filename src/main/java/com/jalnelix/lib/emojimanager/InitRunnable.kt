package com.jalnelix.lib.emojimanager

import android.content.Context
import android.os.SystemClock
import com.jalnelix.lib.emojimanager.util.CardViewHolder
import com.jalnelix.lib.emojimanager.util.EmoticonLogger
import com.jalnelix.lib.emojimanager.util.EmoticonThemeLoader
import com.jalnelix.lib.emojimanager.util.EmoticonThreadPool
import com.jalnelix.lib.emojimanager.util.EmoticonUtil
import com.jalnelix.lib.emojimanager.util.StackTraceUtil

/**
 * Installs the emoji pack bundled in the assets (emoji.zip), unless one is installed and
 * forceUpdate is false; then loads its themes and tells the update listeners on the main thread.
 * The result is tracked as "emojiInit".
 */
internal class InitRunnable(
    private val context: Context,
    private val forceUpdate: Boolean,
    private val startTime: Long
) : Runnable {

    override fun run() {
        var success = false
        val extra = HashMap<String, String>()
        try {
            success = WdbEmoticonManager.doInitAssert(EmoticonUtil.ZIP_NAME, context, forceUpdate)
            if (success) {
                EmoticonThemeLoader.instance.loadThemeMap(
                    EmoticonUtil.Emoticon.getEmoticonAbsolutePath(context), true, context)
                EmoticonThreadPool.executeInMainThread(EmojiUpdateNotifier)
            }
        } catch (e: Exception) {
            val trace = StackTraceUtil.getStackTraceString(e)
            EmoticonLogger.log(trace)
            extra["trace"] = trace
        } finally {
            WdbEmoticonManager.isInitIng = false
        }
        CardViewHolder.track("emojiInit", if (success) "1" else "0",
            (SystemClock.elapsedRealtime() - startTime).toString(), extra)
    }
}
