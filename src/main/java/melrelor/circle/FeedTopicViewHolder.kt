/*
 * Binds a search-result feed item to a topic card that shows a '#'-prefixed title, a counts line,
 * a cover image and an optional tag image. bind ignores any item that is not a CommonFeedModel,
 * leaving the views as they were, and stores the model so the click handler can read its jump URL.
 * A click logs a topicCard event with the topic id and name, then navigates to that URL.
 */
package melrelor.circle

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel
import com.jalnelix.android.wdb.search.util.NumberFormatUtil
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

/**
 *   搜索结果-帖子-话题模版
 */
class FeedTopicViewHolder(contentView: View) : BaseSearchHolder(contentView) {


    private var topicImage: WdImageView? = null
    private var topicTagImage: WdImageView? = null
    private var titleView: TextView? = null
    private var topicNumView: TextView? = null
    /**
     * This is the last bound model; the click listener reads jumpUrl from here, not from the
     * captured topic.
     */
    private var feedModel: CommonFeedModel? = null


    init {
        topicImage = contentView.findViewById(R.id.topic_img)
        topicTagImage = contentView.findViewById(R.id.topic_tag)
        titleView = contentView.findViewById(R.id.title)
        topicNumView = contentView.findViewById(R.id.topic_num)
    }

    fun bind(data: BaseFeedBean) {

        if (data is CommonFeedModel) {
            feedModel = data
            // 赋值
            val topic = data.topicInfo
            titleView?.text = String.format("# %s", topic.title)
            val builder = StringBuilder()
            // Each count appears only when it is positive. For example, feedCount 0 and viewCount
            // 1200 shows only the views part, and two zeros leave the line empty.
            if (topic.feedCount > 0) {
                builder.append(String.format("%s篇帖子  ", NumberFormatUtil.formatCount(topic.feedCount)))
            }
            if (topic.viewCount > 0) {
                builder.append(String.format("%s人浏览", NumberFormatUtil.formatCount(topic.viewCount)))
            }
            topicNumView?.text = builder
            topicImage?.load(topic.pic)
            // A null or empty tagLabel hides the tag image, so a recycled holder does not keep the
            // previous item's tag.
            if (TextUtils.isEmpty(topic.tagLabel)) {
                topicTagImage?.visibility = View.GONE
            } else {
                topicTagImage?.visibility = View.VISIBLE
                topicTagImage?.load(topic.tagLabel)
            }

            // The listener is replaced on every bind, so only the latest item is tracked and
            // opened.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("topicId", topic.tagId.toString())
                        jsonObject.put("topicName", topic.title)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    WDUT.trackClickEvent("topicCard", jsonObject)
                    val nav = Nav.from(v!!.getContext())
                    nav.toUri(feedModel?.topicInfo?.jumpUrl)
                }
            })
        }
    }


}
