/*
 * Puts the group's lawful_tips greeting at the top of the first history page when asked to. It
 * builds the message as JSON and URL-encodes it into a HistoryContent, the same format
 * HistoryCommentMapper.extractMsg decodes. It colors the entry with NOTICE_COLOR and creates the
 * page bean if there is none.
 */
package melrelor.dedup

import com.alibaba.fastjson.JSON
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryContent
import com.jalnelix.android.wdb.melrelor.bean.result.HistoryListBean
import java.net.URLEncoder
import kotlin.jvm.JvmStatic

/**
 * 历史消息注入器。
 */
object HistoryInjector {
    const val GREETING_TEXT = "欢迎进入直播间。请共同维护健康、文明的直播环境。示例平台禁止未成年人开播或进行礼物消费，禁止发布违法违规、低俗色情、吸烟酗酒、暴力伤害等不良内容。请理性参与礼物消费，谨慎识别诱导打赏等行为。请勿脱离平台进行私下交易，注意保护个人及财产安全，谨防网络诈骗。应用下载及相关信息请以页面实际展示为准。"
    @JvmStatic
    fun injectTipsIfNeeded(bean: HistoryListBean?, group: String, index: Int, injectTips: Boolean): HistoryListBean? {
        if (!injectTips || index != 0 || group.isEmpty()) return bean
        return (bean ?: HistoryListBean()).apply {
            val tips = mapOf<String, Any?>(
                "type" to 1,
                "msgId" to "lawful_tips:$group",
                "groupid" to group,
                "fromUserName" to "系统消息",
                "fromHeadUrl" to "",
                "content" to JSON.toJSONString(mapOf("text" to GREETING_TEXT)),
                "nextMsgIndex" to null
            )
            val content = JSON.parseObject("{}", HistoryContent::class.java).apply {
                cont = URLEncoder.encode(JSON.toJSONString(tips), "UTF-8")
                color = HistoryCommentMapper.NOTICE_COLOR
                msgIndex = null
            }
            // Any tip for this group already on the page is dropped before the new one is
            // prepended, so the page holds exactly one.
            dataList = dataList.orEmpty().filterNot { HistoryCommentMapper.isLawfulTips(HistoryCommentMapper.extractMsg(it), group) }.let { listOf(content) + it }
        }
    }
}
