/*
 * Lists talk groups as share targets, with each row showing the group's image and name. The
 * adapter holds one ShareBean and hands it to every row, so tapping any group opens a dialog for
 * that same content and that group. Rows are inflated from wdb_talk_item_share_list in
 * onCreateDefViewHolder and filled through convert, which passes each item to the holder's
 * bindItem.
 */
package com.jalnelix.android.wdb.talk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

/**
 * des:分享列表适配器
 */
class ShareListAdapter(var shareBean: ShareBean?) : BaseQuickAdapter<TalkGroupBean>() {

    override fun convert(holder: BaseViewHolder?, data: TalkGroupBean?, position: Int) {
        bindViewHolder(holder, data, position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val itemView = getItemView(R.layout.wdb_talk_item_share_list, parent)
        return ViewHolder(itemView)
    }

    /**
     * The cast only holds for holders created by onCreateDefViewHolder. shareBean is read at bind
     * time, so reassigning it only affects rows bound afterwards.
     */
    protected fun bindViewHolder(holder: BaseViewHolder?, data: TalkGroupBean?, position: Int) {
        (holder as ViewHolder).apply {
            bindItem(position, itemView, data, shareBean)
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var headImage: WdImageView? = null
        var nameText: TextView? = null

        init {
            itemView.run {
                headImage = findViewById(R.id.iv_head)
                nameText = findViewById(R.id.tv_name)
            }
        }

        fun bindItem(position: Int, convertView: View, bean: TalkGroupBean?, shareBean: ShareBean?) {
            headImage?.load(bean?.groupImg)
            nameText?.text = bean?.groupName

            // Holders are recycled, so the listener is replaced on each bind. This ties the row to
            // its current group rather than to a group it showed earlier.
            itemView.setOnClickListener(ShareClickListener(shareBean, bean))
        }
    }
}
