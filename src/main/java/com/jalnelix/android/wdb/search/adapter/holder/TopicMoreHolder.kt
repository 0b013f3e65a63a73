package com.jalnelix.android.wdb.search.adapter.holder

import android.view.View
import com.fenvolin.nav.Nav
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel

class TopicMoreHolder(contentView: View) : SearchItemBaseHolder(contentView) {

    private var feedModel: CommonFeedModel? = null
    private val moreViewContent: View? = contentView.findViewById(R.id.more_view_content)
    private val tagPaddingView: View? = contentView.findViewById(R.id.more_tag_padding)

    fun bindFeed(data: BaseFeedBean) {
        if (data !is CommonFeedModel) return
        val holderFeedModel = data
        feedModel = holderFeedModel
        // Visibility is set on every bind: when isMoreTags is false the content is hidden and the
        // padding shown; when it is true the content is shown and the padding hidden.
        if (!holderFeedModel.isMoreTags){
            moreViewContent?.visibility = View.GONE
            tagPaddingView?.visibility = View.VISIBLE
        } else {
            moreViewContent?.visibility = View.VISIBLE
            tagPaddingView?.visibility = View.GONE
        }
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val nav = Nav.from(view.context)
                // The URL is read at click time from the last bound model.
                nav.toUri(feedModel?.topicMoreJumpUrl)
            }

        })
    }

}
