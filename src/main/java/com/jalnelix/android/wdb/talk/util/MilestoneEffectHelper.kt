/*
 * Plays a one-time effect for milestone messages once they are mostly visible in a chat
 * RecyclerView. Scroll events call scheduleCheck, which merges bursts into one check 100 ms later
 * on the main-thread Handler. The check walks the visible adapter positions, indexes
 * dataProvider's list by the same position, and plays each qualifying animUrl. Callers call attach
 * to start listening, stop and resume to pause, and detach to remove the listener and any pending
 * callbacks.
 */
package com.jalnelix.android.wdb.talk.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalnelix.android.wdb.talk.conversation.message.Message
import com.jalnelix.android.wdb.talk.conversation.message.MessageType
import com.jalnelix.android.wdb.talk.conversation.message.MilestoneCardContent

/**
 * 里程碑进场玩法触发器。
 *
 * 监听 RecyclerView 滚动事件，扫描可见 items 中含有 MilestoneCardContent 且 animUrl 非空的消息，
 * 用 serverMsgId 去重（持久化到 SharedPreferences），
 * 命中则播放效果。
 *
 * 效果播放路径：
 * 主路径：[effectPlayer] 由接入方注入
 * 兜底路径：调用 SybeZa.showTrickUrl()
 */
class MilestoneEffectHelper(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val dataProvider: () -> List<Message>,
) {
    /**
     * While this is null, effects go through showTrickFallback.
     */
    private var effectPlayer: ((Activity, String) -> Unit)? = null
    private val prefs = activity.getSharedPreferences("milestone_effect", Context.MODE_PRIVATE)
    /**
     * An in-memory copy of the stored ids; each new play writes the whole set back to the
     * preferences.
     */
    private val playedIds = mutableSetOf<Long>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most one check is queued at a time; while stopped is set, no new check can be queued.
     */
    private var scheduled = false
    private var stopped = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = scheduleCheck()
        override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
            // Checking on idle as well catches items that settle without a final onScrolled.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) scheduleCheck()
        }
    }

    init {
        // Stored entries that fail toLongOrNull are dropped.
        prefs.getStringSet("played_ids", emptySet())?.forEach { it.toLongOrNull()?.let(playedIds::add) }
    }

    fun setEffectPlayer(player: (Activity, String) -> Unit) {
        effectPlayer = player
    }

    fun attach() = recyclerView.addOnScrollListener(scrollListener)

    /**
     * This also cancels a pending resume restart, so a stop within 1500 ms of resume keeps the
     * helper stopped.
     */
    fun stop() { stopped = true; handler.removeCallbacksAndMessages(null); scheduled = false }

    /**
     * The check runs after the delay even without further scrolling, so milestones already on
     * screen get scanned.
     */
    fun resume() { handler.postDelayed({ stopped = false; scheduleCheck() }, 1500) }

    private fun scheduleCheck() {
        if (scheduled || stopped) return
        scheduled = true
        // For example, twenty onScrolled calls within 100 ms produce a single check.
        handler.postDelayed({ scheduled = false; checkVisibleMilestones() }, 100)
    }

    private fun checkVisibleMilestones() {
        // With any other layout manager, nothing is checked.
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        // Both positions are -1 when nothing is visible.
        if (first < 0 || last < 0) return
        val data = dataProvider()
        for (pos in first..last) {
            val msg = data.getOrNull(pos) ?: continue
            val mid = msg.serverMsgId
            if (msg.messageType != MessageType.MILESTONE) continue
            if (mid in playedIds) continue

            // An item with no laid-out view holder is skipped and can still play on a later check.
            val vh = recyclerView.findViewHolderForAdapterPosition(pos) ?: continue
            val item = vh.itemView
            val rvHeight = recyclerView.height
            val top = item.top.coerceAtLeast(0)
            val bottom = item.bottom.coerceAtMost(rvHeight)
            val visibleH = (bottom - top).coerceAtLeast(0)
            val itemH = item.height
            // Example: an item 200 px tall with top -50 and bottom 150 clamps to 150 visible px;
            // 0.75 is below 0.8, so it is skipped. With top -30, 170/200 = 0.85, so it plays.
            if (itemH <= 0 || visibleH.toFloat() / itemH < 0.8f) continue

            val content = msg.messageContent as? MilestoneCardContent
            val url = content?.animUrl
            if (url.isNullOrEmpty()) continue

            // The id is recorded before playing, so a player that throws will not replay that
            // message.
            playedIds.add(mid)
            prefs.edit().putStringSet("played_ids", playedIds.map { it.toString() }.toSet()).apply()

            val player = effectPlayer
            if (player != null) {
                player(activity, url)
            } else {
                // 兜底：通过 SybeZa 播放
                showTrickFallback(url)
            }
        }
    }

    private fun showTrickFallback(url: String) {
        try {
            // The call is made by reflection; any failure to find or invoke it is logged, so no
            // effect plays and nothing is thrown.
            val trickClz = Class.forName("com.jalnelix.android.wdb.business.sybeza.SybeZa")
            val instance = trickClz.getField("INSTANCE").get(null)
            trickClz.getMethod("showTrickUrl", Activity::class.java, String::class.java)
                .invoke(instance, activity, url)
        } catch (e: Exception) {
            UserSession.getLogger().e("MilestoneEffectHelper", e)
        }
    }

    fun detach() {
        // stopped is left unchanged, so attaching again resumes checks.
        handler.removeCallbacksAndMessages(null)
        recyclerView.removeOnScrollListener(scrollListener)
    }
}
