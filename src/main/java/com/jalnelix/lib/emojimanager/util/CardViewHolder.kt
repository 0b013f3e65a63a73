package com.jalnelix.lib.emojimanager.util

/**
 * Tracks the outcome of an emoji pack step (init or update) with the emoji event: result "1"
 * for success and "0" for failure, and the time it took in milliseconds.
 */
object CardViewHolder {

    @JvmStatic
    fun track(eventType: String, result: String, costMillis: String, extra: Map<String, String>?) {
        val args = HashMap<String, String>()
        extra?.let { args.putAll(it) }
        args["cost"] = costMillis
        EmojiTracker.trackEmojiEvent(eventType, result, costMillis, args)
    }
}
