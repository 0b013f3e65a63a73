/*
 * Sends an emoji analytics event with a fixed event id and page through WDUT, printing and
 * swallowing any exception.
 */
package com.jalnelix.lib.emojimanager.util

import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo

class EmojiTracker {
    companion object {
        const val EVENT_ID = 3340

        fun trackEmojiEvent(eventType: String?, category: String?, action: String?, extra: Map<String, String>?) {
            try {
                val builder = UTEventInfo.Builder()
                        .setEventId(EVENT_ID)
                        .setPage("emoji")

                // Null type, category or action become empty strings, while extra is passed on
                // unchanged and may be null.
                builder.setArg1(eventType ?: "")
                builder.setArg2(category ?: "")
                builder.setArg3(action ?: "")

                builder.setArgs(extra)

                WDUT.trackEvent(builder.build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
