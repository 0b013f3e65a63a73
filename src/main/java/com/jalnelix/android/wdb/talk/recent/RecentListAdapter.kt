/*
 * Renders recent chat rows from TalkGroupBean items, showing the avatar, name, official label,
 * failure icon, last message with an optional colored prefix, time, unread indicators, mute icon
 * and group logo. convert hands each item to bindRecentItem. That method casts the holder to the
 * nested ViewHolder, whose views are looked up once when it is created, and finally attaches a
 * RecentClickListener. Each optional view's visibility is set on every bind, because holders are
 * reused across items.
 */
package com.jalnelix.android.wdb.talk.recent

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.util.TimeFormatUtils
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

class RecentListAdapter : BaseQuickAdapter<TalkGroupBean>() {
    override fun convert(holder: BaseViewHolder, data: TalkGroupBean, position: Int) {
        bindRecentItem(holder, data, position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = getItemView(R.layout.wdb_talk_recent_item, parent)
        return ViewHolder(itemView)
    }

    /**
     * Each field stays null if the layout lacks its id, and the safe calls in bindRecentItem then
     * skip that view.
     */
    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var headImage: WdImageView? = null
        var nameText: TextView? = null
        // 官方标签
        var officialLabel: TextView? = null
        // 失败图标
        var failedIcon: ImageView? = null
        // 最近消息内容
        var lastMsgText: TextView? = null
        // 时间
        var timeText: TextView? = null
        // 未读数量
        var unreadCountText: TextView? = null
        // 未读小点点
        var unreadDotText: TextView? = null
        // 免打扰按钮
        var disturbIcon: ImageView? = null
        // 社群的logo
        var groupLogoImage:WdImageView?=null

        init {
            bindViews(itemView)
        }

        private fun bindViews(view: View) {
            headImage = view.findViewById(R.id.recentHeadIV)
            nameText = view.findViewById(R.id.recentNameTV)
            officialLabel = view.findViewById(R.id.recentLabelOfficialTV)
            lastMsgText = view.findViewById(R.id.recentMsgTV)
            failedIcon = view.findViewById(R.id.recentFailedIV)
            timeText = view.findViewById(R.id.recentTimeTV)
            unreadCountText = view.findViewById(R.id.recentUnreadCountTV)
            unreadDotText = view.findViewById(R.id.recentUnreadDotTV)
            disturbIcon = view.findViewById(R.id.recentDisturbingIV)
            groupLogoImage=view.findViewById(R.id.recentGroupLogoIV)
        }

    }

    /**
     * Expects holders made by onCreateDefViewHolder; any other BaseViewHolder makes the cast
     * throw.
     */
    protected fun bindRecentItem(helper: BaseViewHolder, bean: TalkGroupBean, position: Int) {
        val viewHolder = helper as ViewHolder

        viewHolder.headImage?.load(bean.groupImg)
        viewHolder.nameText?.text = bean.groupName

        // 官方标签, 0表示官方群
        viewHolder.officialLabel?.visibility = if (bean.official.toInt() == 0) View.VISIBLE else View.GONE
        viewHolder.failedIcon?.visibility = if (bean.failed) View.VISIBLE else View.GONE
        viewHolder.lastMsgText?.text = bean.lastMsg

        // Each entry rebuilds the text from the plain lastMsg, so with several entries the last
        // one wins. Only the prefix is colored: text "[@]" with lastMsg "hi" gives "[@]hi", with
        // its first 3 characters colored. A null or empty list leaves the plain message.
        bean.specialInfoList?.apply {
            if (this.isNotEmpty()) {
                for (info in this) {
                    val str = info.text + bean.lastMsg
                    val sp = SpannableString(str)
                    val colorSpan = ForegroundColorSpan(resolveColor(viewHolder.itemView.context, info.color))
                    sp.setSpan(colorSpan, 0, info.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    viewHolder.lastMsgText?.text = sp
                }
            }
        }

        // The number badge shows only when there are unread messages and noDisturb is exactly 0.
        viewHolder.unreadCountText?.visibility = if (bean.unReadCount > 0 && bean.noDisturb == 0) View.VISIBLE else View.GONE
        // The count is capped for display, so 150 shows "99+" and 99 shows "99". The text is set
        // even while the badge is hidden.
        viewHolder.unreadCountText?.text = if (bean.unReadCount > 99) "99+" else bean.unReadCount.toString()
        // The time is formatted against the clock at bind time, so the text changes only when the
        // row is bound again.
        viewHolder.timeText?.text = TimeFormatUtils.formatTime(System.currentTimeMillis(), bean.lastMsgTime)

        // 勿扰按钮
        viewHolder.disturbIcon?.visibility = if (bean.noDisturb > 0) View.VISIBLE else View.GONE
        // For muted groups the dot replaces the number: 5 unread with noDisturb 1 shows the dot
        // and the mute icon but no count.
        viewHolder.unreadDotText?.visibility = if (bean.unReadCount > 0 && bean.noDisturb > 0) View.VISIBLE else View.GONE

        // 社群的logo
        viewHolder.groupLogoImage?.visibility=if(bean.groupLogo.isNullOrEmpty()) View.GONE else View.VISIBLE
        // An empty logo only hides the view, and no image load is started.
        if(!bean.groupLogo.isNullOrEmpty()){
            viewHolder.groupLogoImage?.load(bean.groupLogo)
        }

        bindClickListener(viewHolder, bean, position)
    }

    /**
     * An empty string falls back to wdb_talk_main_color. A non-empty string that Color.parseColor
     * cannot read makes it throw IllegalArgumentException.
     */
    private fun resolveColor(context:Context, s: String): Int {
        return if (!TextUtils.isEmpty(s))
            Color.parseColor(s)
        else
            ContextCompat.getColor(context, R.color.wdb_talk_main_color)
    }


    private fun bindClickListener(holder: ViewHolder, bean: TalkGroupBean, position: Int) {
        holder.itemView.setOnClickListener(RecentClickListener(bean))
    }

}
