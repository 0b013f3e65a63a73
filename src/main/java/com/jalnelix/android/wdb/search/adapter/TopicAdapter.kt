/*
 * Turns topic items, held as Any in the base adapter's mData, into topic card rows. Each item is
 * cast to TopicRes.ViewInfo, and its topicInfo is bound to a TopicViewHolder. All rows share one
 * layout and one view type.
 */
package com.jalnelix.android.wdb.search.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.model.response.saying.TopicRes
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder
import melrelor.circle.TopicViewHolder

class TopicAdapter(context: Context?, private var keyword:String?) : BaseQuickAdapter<Any>() {

    override fun convert(holder: BaseViewHolder?, item: Any?, position: Int) {
        // Items that aren't ViewInfo would make this cast throw.
        bindViewHolder(holder, item as TopicRes.ViewInfo?, position)
    }

    override fun getItem(i: Int): Any? {
        return getViewInfo(i)
    }

    fun getViewInfo(index: Int): TopicRes.ViewInfo? {
        // Returns null for a null list or an out-of-range index instead of throwing, for example
        // index 5 on a five-row list.
        return if (mData == null || index < 0 || index >= mData.size) {
            null
        } else mData[index] as TopicRes.ViewInfo?

    }

    fun isDataEmpty(): Boolean {
        return mData == null || mData.size == 0
    }

    fun clearItems() {
        // Notifies a full data change, so the whole list redraws empty.
        mData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View = getItemView(R.layout.wdb_search_item_topic_card, parent)
        return TopicViewHolder(view)
    }

    protected fun bindViewHolder(holder: BaseViewHolder?, viewInfo: TopicRes.ViewInfo?, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is TopicViewHolder) {
            holder.bind(viewInfo?.topicInfo)
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        // Every row uses view type 1.
        return 1
    }

    override fun getItemId(i: Int): Long {
        // The id equals the row's position, so ids shift when rows change.
        return i.toLong()
    }


}
