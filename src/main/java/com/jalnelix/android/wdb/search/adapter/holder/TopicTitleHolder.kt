/*
 * Shows the topicTitle of a CommonFeedModel feed entry in one text view.
 */
package com.jalnelix.android.wdb.search.adapter.holder

import android.view.View
import android.widget.TextView
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel

class TopicTitleHolder(contentView: View) : SearchItemBaseHolder(contentView) {

    private var feedModel: CommonFeedModel? = null

    private val titleView: TextView? = contentView.findViewById(R.id.tv_topic_title)


    fun bindFeed(data: BaseFeedBean) {
        // Any other BaseFeedBean returns here, leaving the title from the previous bind on a
        // reused view.
        if (data !is CommonFeedModel) return
        val holderFeedModel = data
        feedModel = holderFeedModel
        titleView?.text = holderFeedModel.topicTitle
    }

}
