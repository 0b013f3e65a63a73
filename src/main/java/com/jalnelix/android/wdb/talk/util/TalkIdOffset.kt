package com.jalnelix.android.wdb.talk.util

/**
 * 给 id 加上或去掉固定偏移量
 */
object TalkIdOffset {

    /**
     * 不小于 OFFSET 的 id 视为已加偏移
     */
    private const val OFFSET = 100000000000L

    /**
     * Ids below OFFSET return null, e.g. removeOffset(100000000005) = 5, removeOffset(5) = null.
     */
    fun removeOffset(talkId: Long) = if (talkId >= OFFSET) talkId - OFFSET else null

    fun addOffset(talkId: Long) = talkId + OFFSET

    fun hasOffset(talkId: Long) = talkId >= OFFSET

}
