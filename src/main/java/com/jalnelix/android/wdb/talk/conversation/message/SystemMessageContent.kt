/*
 * System text message that exposes an optional hyperlink: its label, its target and its colour.
 * Each of the three falls back to a default when the detail is missing.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.jalnelix.android.wdb.talk.R

class SystemMessageContent(msgBody: String) : TextMessageContent(msgBody) {
    override val messageType: MessageType get() = MessageType.SYSTEM

    fun getLinkUrlText(): String {
        // A missing or non-string hyperlinksText gives the fixed default label, and a missing
        // hyperlinksUrl gives an empty string.
        return getDetail("hyperlinksText") as? String ?: "链接"
    }

    fun getJumpUrl(): String {
        return getDetail("hyperlinksUrl") as? String ?: ""
    }

    fun getColor(context: Context): Int {
        val color = msgDetail?.get("hyperlinksColor") as? String
        // The colour is stored without a leading '#', so "FF0000" is parsed as "#FF0000". A null
        // or empty value uses the link colour resource instead.
        return if (!TextUtils.isEmpty(color)) {
            Color.parseColor("#$color")
        } else {
            ContextCompat.getColor(context, R.color.wdb_talk_system_message_link)
        }
    }
}
