/*
 * Fills one topic card from a TopicInfo. The card shows the title with a "# " prefix, a line built
 * from the feed and view counts, a cover image and an optional tag image. bindTopic stores the
 * topic and attaches a new TopicClickListener that captures it. A click records a "toTopic" event
 * with the topic id and name, then navigates to the topic's jumpUrl.
 */
package com.jalnelix.android.wdb.search.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder
import com.jalnelix.android.wdb.search.model.response.saying.TopicInfo
import com.jalnelix.android.wdb.search.util.NumberFormatUtil
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

class SearchTopicHolder(contentView: View) : SearchItemBaseHolder(contentView) {

    private var topicInfo: TopicInfo? = null
    private val topicImage: WdImageView? = contentView.findViewById(R.id.topic_img)
    private val tagImage: WdImageView? = contentView.findViewById(R.id.topic_tag)
    private val titleView: TextView? = contentView.findViewById(R.id.title)
    private val numView: TextView? = contentView.findViewById(R.id.topic_num)


    fun bindTopic(topic: TopicInfo?) {
        // A null topic leaves the text, images and click listener from the previous bind in place.
        if (topic == null) return
        topicInfo = topic
        titleView?.text = java.lang.String.format("# %s", topic.title)
        val numbers = StringBuilder()
        // A count is added only when it is above zero, so feedCount 0 with viewCount 5 gives just
        // the formatted view part. Both zero gives empty text.
        if (topic.feedCount > 0){
            numbers.append(String.format("%s篇帖子  ", NumberFormatUtil.formatCount(topic.feedCount)))
        }
        if (topic.viewCount > 0){
            numbers.append(String.format("%s人浏览", NumberFormatUtil.formatCount(topic.viewCount)))
        }
        numView?.text = numbers
        topicImage?.load(topic.pic)
        // TextUtils.isEmpty treats both null and "" as empty. Visibility is set in both branches
        // so a reused card never keeps an earlier tag state.
        if (TextUtils.isEmpty(topic.tagLabel)){
            tagImage?.visibility = View.GONE
        } else{
            tagImage?.visibility = View.VISIBLE
            tagImage?.load(topic.tagLabel)
        }
        itemView.setOnClickListener(TopicClickListener(topic))
    }

    /**
     * If a put fails, the exception is only printed. The event is still tracked with whatever
     * fields were added, and navigation still happens.
     */
    internal class TopicClickListener(private val info: TopicInfo) : View.OnClickListener {
        override fun onClick(view: View) {
            val topicJSon = JSONObject()
            try {
                // The tracked topicId comes from tagId, sent as a string.
                topicJSon.put("topicId", info.tagId.toString())
                topicJSon.put("topicName", info.title)
            } catch (exp: JSONException) {
                exp.printStackTrace()
            }

            WDUT.trackClickEvent("toTopic", topicJSon)
            val nav = Nav.from(view.context)
            nav.toUri(info.jumpUrl)
        }
    }

}
