package melrelor.circle

import android.view.View
import com.fenvolin.nav.Nav
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel

/**
 * 话题-查看更多
 */
class MoreTagsViewHolder(contentView: View) : BaseSearchHolder(contentView) {

    private var moreViewContent: View? = null
    private var moreTagPadding: View? = null
    private var feedModel: CommonFeedModel? = null


    init {
        moreViewContent = contentView.findViewById(R.id.more_view_content)
        moreTagPadding = contentView.findViewById(R.id.more_tag_padding)
    }

    fun bind(data: BaseFeedBean) {

        if (data is CommonFeedModel) {
            feedModel = data
            // When isMoreTags is false, the content view is hidden and the padding view is shown
            // in its place; when it is true, the content view is shown and the padding hidden.
            if (!data.isMoreTags) {
                moreViewContent?.visibility = View.GONE
                moreTagPadding?.visibility = View.VISIBLE
            } else {
                moreViewContent?.visibility = View.VISIBLE
                moreTagPadding?.visibility = View.GONE
            }

            // The URL is read from feedModel at click time, so a rebound holder opens the latest
            // model's link. Non-CommonFeedModel data sets no listener.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val nav = Nav.from(v!!.getContext())
                    nav.toUri(feedModel?.topicMoreJumpUrl)
                }
            })
        }
    }

}
