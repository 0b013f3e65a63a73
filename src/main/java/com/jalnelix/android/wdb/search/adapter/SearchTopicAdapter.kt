/*
 * Shows topic search results as a list of cards. Every row inflates the topic card layout into a
 * SearchTopicHolder, and convert passes the row's item through bindTopic, which hands only the
 * item's topicInfo to that holder.
 */
package com.jalnelix.android.wdb.search.adapter

import android.content.Context
import android.view.ViewGroup
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.SearchTopicHolder
import com.jalnelix.android.wdb.search.model.response.saying.TopicRes
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder

class SearchTopicAdapter(context: Context, private var keyword: String?) : BaseQuickAdapter<TopicRes.ViewInfo>(context) {


    override fun convert(holder: BaseViewHolder, item: TopicRes.ViewInfo?, position: Int) {
        bindTopic(holder, item, position)
    }


    override fun getItem(position: Int): TopicRes.ViewInfo? {
        return getTopicItem(position)
    }

    /**
     * Reports true both when the backing list is null and when it holds no rows.
     */
    fun isDataEmpty(): Boolean {
        return mData == null || mData.size == 0
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions, including negative ones, return null instead of throwing; getItem
     * uses this, so convert can receive a null item.
     */
    fun getTopicItem(position: Int): TopicRes.ViewInfo? {
        return if (mData != null && position >= 0 && position < mData.size) {
            mData[position]
        } else null
    }


    /**
     * Each row's id is its position, so ids shift whenever rows are inserted or removed.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }


    override fun onCreateDefViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        val view = getItemView(R.layout.wdb_search_item_topic_card, parent)
        return SearchTopicHolder(view)
    }

    /**
     * Every position reports type 1, so all rows share one view type and one holder layout.
     */
    override fun getDefItemViewType(position: Int): Int {
        return 1
    }


    protected fun bindTopic(holder: BaseViewHolder, item: TopicRes.ViewInfo?, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is SearchTopicHolder) {
            holder.bindTopic(if (item == null) null else item.topicInfo)
        }
    }


}
