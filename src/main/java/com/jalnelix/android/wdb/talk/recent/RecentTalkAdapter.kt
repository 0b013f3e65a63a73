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
import com.jalnelix.android.wdb.talk.util.RelativeTimeFormatter
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

/**
 * 最近列表Adapter
 */
class RecentTalkAdapter : BaseQuickAdapter<Any>() {

    /**
     * Every item in this adapter must be a TalkGroupBean; any other type throws ClassCastException
     * here.
     */
    override fun convert(holder: BaseViewHolder, item: Any?, position: Int) {
        bindItem(holder, item as TalkGroupBean, position)
    }

    /**
     * Every row uses the same layout, so every holder is a RecentViewHolder and the cast in
     * bindItem holds.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = getItemView(R.layout.wdb_talk_recent_item, parent)
        return RecentViewHolder(itemView)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: TalkGroupBean, position: Int) {
        val holder = helper as RecentViewHolder
        holder.headImage?.load(bean.groupImg)
        holder.nameText?.text = bean.groupName
        // The label is shown when official is 0 and hidden for any other value.
        holder.officialLabel?.visibility = if (bean.official == 0) View.VISIBLE else View.GONE
        holder.failedIcon?.visibility = if (bean.failed) View.VISIBLE else View.GONE
        holder.msgText?.text = bean.lastMsg
        // An empty or null list leaves the plain lastMsg set above. Each entry's text is put
        // before lastMsg and coloured over its own length only.
        bean.specialInfoList?.let {
            if (it.isNotEmpty())
                for (specialInfo in it) {
                    val spannableString = SpannableString(specialInfo.text + bean.lastMsg)
                    // A null or empty color falls back to the theme colour.
                    val colorSpan = ForegroundColorSpan(resolveColor(holder.itemView.context, specialInfo.color))
                    spannableString.setSpan(colorSpan, 0, specialInfo.text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    holder.msgText?.text = spannableString
                }
        }
        // Holders are recycled, so every visibility is set on each bind. When noDisturb is above
        // 0, the unread dot below is shown instead of this count.
        holder.unreadCountText?.visibility = if (bean.unReadCount > 0 && bean.noDisturb == 0) View.VISIBLE else View.GONE
        // The count is capped for display: 150 shows "99+", 99 shows "99".
        holder.unreadCountText?.text = if (bean.unReadCount > 99) "99+" else bean.unReadCount.toString()
        // The time is worked out against the clock when the row is bound and only changes when the
        // row is bound again.
        holder.timeText?.text = RelativeTimeFormatter.formatRelativeTime(System.currentTimeMillis(), bean.lastMsgTime)

        holder.disturbIcon?.visibility = if (bean.noDisturb > 0) View.VISIBLE else View.GONE
        holder.unreadDotText?.visibility = if (bean.unReadCount > 0 && bean.noDisturb > 0) View.VISIBLE else View.GONE
        // Visibility is reset on every bind so a recycled row does not keep a logo from an earlier
        // group.
        holder.groupLogoImage?.visibility = if (!bean.groupLogo.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!bean.groupLogo.isNullOrEmpty()) {
            holder.groupLogoImage?.load(bean.groupLogo)
        }
        bindClickListener(holder, bean, position)
    }

    /**
     * A non-empty value that Color.parseColor cannot read makes it throw IllegalArgumentException.
     */
    private fun resolveColor(context: Context, colorValue: String?): Int {
        if (!TextUtils.isEmpty(colorValue)) {
            return Color.parseColor(colorValue)
        } else {
            return ContextCompat.getColor(context, R.color.wdb_talk_main_color)
        }
    }

    private fun bindClickListener(holder: RecentViewHolder, bean: TalkGroupBean, position: Int) {
        // A new listener is made on each bind so it holds the bean currently shown in this row.
        holder.itemView.setOnClickListener(RecentItemClickListener(bean))

    }

    class RecentViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var headImage: WdImageView? = null
        var nameText: TextView? = null
        var officialLabel: TextView? = null
        var failedIcon: ImageView? = null
        var msgText: TextView? = null
        var timeText: TextView? = null
        var unreadCountText: TextView? = null
        var unreadDotText: TextView? = null
        var disturbIcon: ImageView? = null
        var groupLogoImage: WdImageView? = null

        init {
            bindViews(itemView)
        }

        /**
         * The layout must contain every id below. A missing view gives null, and the non-null cast
         * then throws.
         */
        private fun bindViews(itemView: View) {
            this.headImage = itemView.findViewById(R.id.recentHeadIV) as WdImageView
            this.nameText = itemView.findViewById(R.id.recentNameTV) as TextView
            this.officialLabel = itemView.findViewById(R.id.recentLabelOfficialTV) as TextView
            this.msgText = itemView.findViewById(R.id.recentMsgTV) as TextView
            this.failedIcon = itemView.findViewById(R.id.recentFailedIV) as ImageView
            this.timeText = itemView.findViewById(R.id.recentTimeTV) as TextView
            this.unreadCountText = itemView.findViewById(R.id.recentUnreadCountTV) as TextView
            this.unreadDotText = itemView.findViewById(R.id.recentUnreadDotTV) as TextView
            this.disturbIcon = itemView.findViewById(R.id.recentDisturbingIV) as ImageView
            this.groupLogoImage = itemView.findViewById(R.id.recentGroupLogoIV) as WdImageView
        }
    }
}
