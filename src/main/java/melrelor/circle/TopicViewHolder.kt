/*
 * Binds a TopicInfo to a row in the topic list: a '#'-prefixed title, the feed and view counts, a
 * cover image and an optional tag image. A null item is skipped, and the row keeps its earlier
 * content. A click records a toTopic event with the topic id and name, then navigates to the
 * topic's jumpUrl, using the TopicInfo captured when the row was bound.
 */
package melrelor.circle

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder
import com.jalnelix.android.wdb.search.model.response.saying.TopicInfo
import com.jalnelix.android.wdb.search.util.NumberFormatUtil
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

/**
 * 话题列表
 */
class TopicViewHolder(contentView: View) :
        BaseSearchHolder(contentView) {


    private var topicImage: WdImageView? = null
    private var topicTagImage: WdImageView? = null
    private var titleView: TextView? = null
    private var topicNumView: TextView? = null
    private var topic: TopicInfo? = null


    init {
        topicImage = contentView.findViewById(R.id.topic_img)
        topicTagImage = contentView.findViewById(R.id.topic_tag)
        titleView = contentView.findViewById(R.id.title)
        topicNumView = contentView.findViewById(R.id.topic_num)
    }

    fun bind(data: TopicInfo?) {

        if(data != null){
            topic = data
            titleView?.text = String.format("# %s",data?.title)
            val builder = StringBuilder()
            data?.let {
                // Counts appear only when above zero. With feedCount 35 and viewCount 0, only the
                // post count is shown, along with its two trailing spaces.
                if (it.feedCount > 0) {
                    builder.append(String.format("%s篇帖子  ", NumberFormatUtil.formatCount(it.feedCount)))
                }
                if (it.viewCount > 0) {
                    builder.append(String.format("%s人浏览",  NumberFormatUtil.formatCount(it.viewCount)))
                }
            }
            topicNumView?.text = builder
            topicImage?.load(data?.pic)
            // A null or empty tagLabel hides the tag image, so a reused row never shows a stale
            // tag.
            if (TextUtils.isEmpty(data?.tagLabel)) {
                topicTagImage?.visibility = View.GONE
            } else {
                topicTagImage?.visibility = View.VISIBLE
                topicTagImage?.load(data?.tagLabel)
            }
            // Rebinding replaces the listener, so clicks use the data from the last bind.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("topicId",data.tagId.toString())
                        jsonObject.put("topicName",data.title)
                    } catch (e : JSONException) {
                        e.printStackTrace()
                    }
                    WDUT.trackClickEvent("toTopic",jsonObject)
                    val nav = Nav.from(v!!.getContext())
                    nav.toUri(data?.jumpUrl)
                }

            })
        }

    }


}
