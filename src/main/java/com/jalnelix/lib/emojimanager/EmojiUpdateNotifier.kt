/*
 * Calls execute on each listener registered with WdbEmoticonManager, in list order.
 */
package com.jalnelix.lib.emojimanager

object EmojiUpdateNotifier : Runnable {

    override fun run() {
        WdbEmoticonManager.emojiUpdateListenerList.forEach {
                listener -> listener.execute()
        }
    }
}
