/*
 * Shows one CommentBean in the holder's view, which must be a TextView, as "name: text" or just
 * the text, colored from its noticeColor.
 */
package melrelor.holder3

import android.view.View
import android.widget.TextView
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import melrelor.dedup.HistoryCommentMapper

/**
 * 留言 holder。
 */
class CommentViewHolder2(view: View) : BaseViewHolder(view) {
    fun bind(item: CommentBean) {
        val textView = itemView as TextView
        textView.text = HistoryCommentMapper.textOf(item)
        textView.setTextColor(HistoryCommentMapper.colorForGroup(item.noticeColor))
    }
}
