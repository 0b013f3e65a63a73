/*
 * Turns history messages for one group into CommentBean rows and holds the rules for spotting the
 * group's lawful_tips notice. appendFromHistory keeps the notice found on the first history page
 * as pendingComment, and withPending appends it to a comment list. The companion decodes history
 * payloads, strips or recognizes notices, merges a fresh notice into existing rows and picks text
 * colors.
 */
package melrelor.dedup

import com.alibaba.fastjson.JSON
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg
import com.jalnelix.android.wdb.melrelor.bean.model.WDTextMsg
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryContent
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryListBean
import java.net.URLDecoder
import kotlin.jvm.JvmStatic

class HistoryCommentMapper(private val group: String) {
    private var pendingComment: CommentBean? = null
    fun appendFromHistory(bean: HistoryListBean?, index: Int) {
        if (index != 0) return
        // When several entries qualify, the last one wins because each overwrites pendingComment.
        // Entries that cannot be parsed or do not match are skipped.
        bean?.dataList?.forEach { content ->
            val msg = extractMsg(content) ?: return@forEach
            val textMsg = msg.content?.let { runCatching { JSON.parseObject(it, WDTextMsg::class.java) }.getOrNull() }
            val text = textMsg?.text?.takeIf { isLawfulTips(msg, group) && it.isNotBlank() } ?: return@forEach
            pendingComment = CommentBean().apply {
                itemType = 3
                noticeText = text
                name = msg.fromUserName
                msgId = msg.msgId
                groupId = group
                noticeColor = content.color
            }
        }
    }

    fun withPending(list: List<CommentBean>?): List<CommentBean> = list.orEmpty() + listOfNotNull(pendingComment)

    /**
     * Pages after the first yield only the held notice, if there is one, and the first page yields
     * nothing.
     */
    fun getComments(index: Int): List<CommentBean> = if (index > 0) withPending(null) else emptyList()

    companion object {
        const val NOTICE_COLOR = "b2bad0"
        private const val BLUE_COLOR = "blue"

        @JvmStatic
        fun textOf(item: CommentBean) = if (item.name.isNullOrBlank()) item.noticeText.orEmpty() else "${item.name}: ${item.noticeText.orEmpty()}"

        @JvmStatic
        fun mergeNotice(rows: MutableList<CommentBean>, incoming: CommentBean): Int {
            // Only a type-3 row whose msgId is "lawful_tips:" plus its own groupId qualifies; for
            // example, group "g1" needs msgId "lawful_tips:g1", and anything else returns -1. A
            // match replaces the existing row in place and returns its index. With no match the
            // list is unchanged and -1 is returned.
            if (incoming.itemType != 3 || incoming.groupId.isNullOrEmpty() || incoming.msgId != "lawful_tips:${incoming.groupId}") return -1
            val index = rows.indexOfFirst { it.itemType == 3 && it.msgId == incoming.msgId && it.groupId == incoming.groupId }
            if (index >= 0) rows[index] = incoming
            return index
        }

        @JvmStatic
        fun removeTips(list: List<HistoryContent?>?): List<HistoryContent> = list.orEmpty().filterNotNull().filterNot(::isTipMessage)
        @JvmStatic
        fun lastMsgIndex(list: List<HistoryContent?>?): String = removeTips(list).lastOrNull()?.msgIndex.orEmpty()
        @JvmStatic
        fun extractMsg(content: HistoryContent?): WDMsg? = content?.cont?.let { runCatching { JSON.parseObject(URLDecoder.decode(it, "UTF-8"), WDMsg::class.java) }.getOrNull() }
        @JvmStatic
        fun isLawfulTips(msg: WDMsg?, group: String) = group.isNotEmpty() && msg?.msgId == "lawful_tips:$group" && msg.groupid == group && msg.type == 1
        @JvmStatic
        fun isTipMessage(content: HistoryContent?) = extractMsg(content)?.msgId?.startsWith("lawful_tips:") == true
        // The Long ARGB literal is narrowed to Int with its bits kept, which is the form Android
        // color ints take.
        @JvmStatic
        fun colorForGroup(group: String?) = (if (group == NOTICE_COLOR || group == BLUE_COLOR) 0xFFB2BAD0 else 0xFFFFFFFF).toInt()
    }
}
