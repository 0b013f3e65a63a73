/*
 * Draws the same topic card as SearchTopicHolder, but from a feed entry whose topicInfo carries
 * the data. bindFeed accepts any BaseFeedBean and returns at once unless it is a CommonFeedModel.
 * The click handler tracks a "topicCard" event using the topicInfo captured at bind time. The jump
 * URL, however, is read from feedModel when the click happens, so navigation follows whichever
 * feed was bound most recently.
 */
package com.jalnelix.android.wdb.search.adapter.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel
import com.jalnelix.android.wdb.search.util.NumberFormatUtil
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

class TopicCardHolder(contentView: View) : SearchItemBaseHolder(contentView) {

    private var feedModel: CommonFeedModel? = null
    private val topicImage: WdImageView? = contentView.findViewById(R.id.topic_img)
    private val tagImage: WdImageView? = contentView.findViewById(R.id.topic_tag)
    private val titleView: TextView? = contentView.findViewById(R.id.title)
    private val numView: TextView? = contentView.findViewById(R.id.topic_num)


    fun bindFeed(data: BaseFeedBean) {
        // Non-CommonFeedModel beans leave the previous bind's views and listener untouched.
        if (data !is CommonFeedModel) return
        val feed = data
        feedModel = feed
        val topicInfo = feed.topicInfo
        titleView?.text = java.lang.String.format("# %s", topicInfo.title)
        val numbers = StringBuilder()
        // Either count at zero or below is skipped; with both positive, the formatted feed part
        // and its two trailing spaces come before the view part.
        if (topicInfo.feedCount > 0){
            numbers.append(String.format("%s篇帖子  ", NumberFormatUtil.formatCount(topicInfo.feedCount)))
        }
        if (topicInfo.viewCount > 0){
            numbers.append(String.format("%s人浏览", NumberFormatUtil.formatCount(topicInfo.viewCount)))
        }
        numView?.text = numbers
        topicImage?.load(topicInfo.pic)
        // A null or empty tagLabel hides the tag image, and any other value shows and loads it.
        // Setting visibility in both branches resets reused cards.
        if (TextUtils.isEmpty(topicInfo.tagLabel)){
            tagImage?.visibility = View.GONE
        } else{
            tagImage?.visibility = View.VISIBLE
            tagImage?.load(topicInfo.tagLabel)
        }
        // A new anonymous listener replaces the previous one on each successful bind.
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val topicJSon = JSONObject()
                try {
                    topicJSon.put("topicId", topicInfo.tagId.toString())
                    topicJSon.put("topicName", topicInfo.title)
                } catch (exp: JSONException) {
                    exp.printStackTrace()
                }

                WDUT.trackClickEvent("topicCard", topicJSon)
                val nav = Nav.from(view.context)
                // Both safe calls let a null feedModel or topicInfo pass a null URL to toUri.
                nav.toUri(feedModel?.topicInfo?.jumpUrl)
            }
        })
    }
}
