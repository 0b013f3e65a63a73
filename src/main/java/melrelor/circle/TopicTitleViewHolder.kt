/*
 * Shows a topic section heading in the combined search results by copying topicTitle into one
 * TextView. Items that are not a CommonFeedModel are ignored, and the view keeps its previous
 * text.
 */
package melrelor.circle

import android.view.View
import android.widget.TextView
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel

/**
 * 综合搜索-话题-title的模版
 */
class TopicTitleViewHolder(contentView: View) : BaseSearchHolder(contentView) {


    private var titleView: TextView? = null
    private var feedModel : CommonFeedModel? = null


    init {
        titleView = contentView.findViewById(R.id.tv_topic_title)
    }

    fun bind(data: BaseFeedBean) {

        if (data is CommonFeedModel){
            feedModel = data
            titleView?.text = data.topicTitle
        }
    }
}
