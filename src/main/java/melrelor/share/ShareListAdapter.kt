/*
 * Shows chat groups as share targets: each row loads the group's image and name, and tapping a row
 * opens a share dialog built from the adapter's share bean and that group. convert casts the item
 * to TalkGroupBean and hands it to bindItem, which casts the holder to the ViewHolder made by
 * onCreateDefViewHolder and calls bind with the current share. Because share is a var read at bind
 * time, changing it affects only rows bound afterwards.
 */
package melrelor.share

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalnelix.android.wdb.talk.R
import com.jalnelix.android.wdb.talk.model.ShareBean
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareCommonDialog
import com.jalnelix.android.wdb.talk.ui.view.dialog.ShareFeedDialog
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import com.qualator.wdimage.imagelib.view.WdImageView

class ShareListAdapter(var share: ShareBean?) : BaseQuickAdapter<Any>() {

    override fun convert(holder: BaseViewHolder?, t: Any?, position: Int) {
        // Items must be TalkGroupBean or null; any other type throws ClassCastException here.
        bindItem(holder, t as TalkGroupBean?, position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
        // Must return this ViewHolder, since bindItem casts every holder to it.
        return ViewHolder(
            getItemView(
                R.layout.wdb_talk_item_share_list,
                parent
            )
        )
    }

    class ViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        var avatar: WdImageView? =
            itemView.findViewById(R.id.iv_head) as WdImageView?
        var nameView: TextView? =
            itemView.findViewById(R.id.tv_name) as TextView?

        fun bind(
            position: Int, convertView: View,
            item: TalkGroupBean?,
            share: ShareBean?
        ) {
            avatar?.load(item?.groupImg)
            nameView?.text = item?.groupName
            // The listener is replaced on every bind, so a recycled row opens the dialog for the
            // item and share it was last bound with.
            itemView.setOnClickListener {
                // Message type 103 opens the feed share dialog, all other types the common one
                when (share?.msgType) {
                    103 -> {
                        // The row's context must be a FragmentActivity, because the dialog is
                        // shown through its supportFragmentManager.
                        val form = it.context as FragmentActivity
                        val dialog = ShareFeedDialog(share, item, form)
                        dialog.show(form.supportFragmentManager, "shareFeedDialog")
                    }
                    // These types take the same path as the else branch, which also catches a null
                    // share.
                    102,
                    107,
                    104,
                    106,
                    105 -> {
                        val context = it.context as FragmentActivity
                        val dialog = ShareCommonDialog(share, item, context)
                        dialog.show(context.supportFragmentManager, "shareCommonDialog")
                    }
                    else -> {
                        val context = it.context as FragmentActivity
                        val dialog = ShareCommonDialog(share, item, context)
                        dialog.show(context.supportFragmentManager, "shareCommonDialog")
                    }
                }
            }
        }
    }

    protected fun bindItem(viewHolder: BaseViewHolder?, dataItem: TalkGroupBean?, position: Int) {
        val vh: ViewHolder = viewHolder as ViewHolder
        vh.bind(position, vh.itemView, dataItem,share)
    }

}
