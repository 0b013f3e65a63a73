/*
 * Callback for the message list: full changes with paging and scroll flags, or ranged updates by
 * position and count.
 */
package com.jalnelix.android.wdb.talk.conversation.message

interface IMessageChangeListener {

    fun onMessageChange(
        all: MutableList<Message>,
        change: MutableList<Message>?,
        isNew: Boolean,
        isFirstPage: Boolean,
        scrollToFirst: Boolean
    )

    fun onMessageUpdate(position: Int, count: Int)
}
