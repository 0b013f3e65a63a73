/*
 * Builds a block of three square content cards for search results. Each card shows a picture, a
 * shade overlay and a one-line title, plus a corner icon for one feed type. The block also has a
 * title and a "more" link that switches the result screen's tab. buildContentView inflates the
 * block and calls createContentCard for each card, and each card and the block itself report an
 * exposure event at build time. Exposure and click events share one argument shape (feedId, type
 * "0" for the block or "1" for a card, then every extraParams entry) and are all sent under
 * trackArg1, so both should be set before buildContentView is called.
 */
package com.jalnelix.android.wdb.search.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.core.manager.UTPageManager
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.SearchTabConfig
import com.jalnelix.android.wdb.search.activity.SearchResultActivity
import com.jalnelix.android.wdb.search.model.response.productsearch.FeedContentBean
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchContentItemDO
import com.qualator.wdimage.imagelib.view.WdImageView
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the tracking settings shared by every card it builds; context is used for view creation
 * and navigation, and is checked for SearchResultActivity by the more link.
 */
class SearchContentView(internal val context: Context) {

    /**
     * Merged into every exposure and click payload after feedId and type, so a key named feedId,
     * type or url here replaces the value set before it.
     */
    var extraParams: Map<String,String>? = null
    /**
     * arg1 for all exposure and click events from this view; click listeners read it when they
     * fire, so a change after buildContentView still reaches later clicks.
     */
    var trackArg1 = "itemShopContent"
    internal var noClicked = true


    /**
     * topMarginSize and the fixed 12-unit side margins go through ViewUtil.getSize before use;
     * title replaces the text of the inflated title view.
     */
    fun buildContentView(topShopContentsView: SearchContentItemDO,
                              topMarginSize: Float = 15f, title: String = "店铺相关内容"): View{
        val root = LayoutInflater.from(context).inflate(R.layout.wdb_search_feed_new_user_shop_content, null)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = (ViewUtil.getSize(topMarginSize))
        lp.leftMargin = (ViewUtil.getSize(12f))
        lp.rightMargin = (ViewUtil.getSize(12f))
        root.layoutParams = lp
        val contentLayout = root.findViewById(R.id.shop_content_card_layout) as LinearLayout
        val contents = topShopContentsView.contents

        // When contents is null, no cards and no per-card exposures are produced, but the more
        // link, title and block exposure still are. A non-null list needs at least three entries,
        // since indexes 0 to 2 are read directly, and any further entries are ignored.
        if (contents != null) {
            // Subtracts four 12-unit gaps and the two 6-unit gaps between cards, then splits the
            // rest by three: if getSize gives 36 and 18 on a 1080-pixel screen, (1080 - 144 - 36)
            // / 3 = 300 pixels per side.
            val cardSize = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - ViewUtil.getSize(12f)
                    * 4 - ViewUtil.getSize(6f) * 2) / 3 // 计算card的大小

            var card = contents[0]
            var cardView = createContentCard(card)
            var cardLp = LinearLayout.LayoutParams(cardSize, cardSize)
            cardView.layoutParams = cardLp
            contentLayout.addView(cardView)


            // Cards two and three get a 6-unit left margin, matching the two gaps already taken
            // out of cardSize.
            card = contents[1]
            cardView = createContentCard(card)
            cardLp = LinearLayout.LayoutParams(cardSize, cardSize)
            cardLp.leftMargin = ViewUtil.getSize(6f)
            cardView.layoutParams = cardLp
            contentLayout.addView(cardView)


            card = contents[2]
            cardView = createContentCard(card)
            cardLp = LinearLayout.LayoutParams(cardSize, cardSize)
            cardLp.leftMargin = ViewUtil.getSize(6f)
            cardView.layoutParams = cardLp
            contentLayout.addView(cardView)

            // One exposure per shown card with that card's feedId and type "1", sent at build time
            // rather than when the view is on screen.
            trackExposureContent(contents[0])
            trackExposureContent(contents[1])
            trackExposureContent(contents[2])

        }


        val moreIcon = root.findViewById(R.id.shop_more_indicator) as VIcon
        moreIcon.setColor(Color.parseColor("#999999"))
        moreIcon.setSize(12f)
        moreIcon.setIconData("&#xe739;")

        // The listener is attached only if this id resolves to a view in the inflated layout.
        val moreTextBtn = root.findViewById<View>(R.id.shop_more_content)

        if (moreTextBtn != null) {
            moreTextBtn.setOnClickListener {

                // The tab switches to SAYING_TAB only inside SearchResultActivity; the click is
                // tracked either way, with a null bean so no feedId is sent and type is "0".
                if (context is SearchResultActivity) {
                    context.setTargetFragment(SearchTabConfig.SAYING_TAB)
                }

                trackClickContent(null)
            }
        }

        // Block-level exposure with type "0", sent once per build after any card exposures.
        trackExposureContent(null)

        (root.findViewById(R.id.conent_title) as TextView).setText(title)

        return root

    }


    /**
     * feedId is left out when the bean or its id is null, since JSONObject.put with a null value
     * removes the key. A JSONException is only printed, and the event is still sent with whatever
     * fields were added before it.
     */
    private fun trackExposureContent(feedContentBean: FeedContentBean?){

        val args = JSONObject()
        try {
            args.put("feedId", feedContentBean?.feedId)
            args.put("type", if (feedContentBean == null) "0" else "1")
            if (extraParams != null ) {
                for (key in extraParams!!.keys) {
                    args.put(key, extraParams!![key])
                }

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The page name is read when the event is sent, so it reflects the page current at build
        // time.
        val page = UTPageManager.getInstance().currentPageName
        WDUT.trackExposure(args, page, trackArg1)

    }

    /**
     * Same payload as trackExposureContent, sent as a click event with no page name.
     */
    internal fun trackClickContent(feedContentBean: FeedContentBean?){

        val args = JSONObject()
        try {
            args.put("feedId", feedContentBean?.feedId)
            args.put("type", if (feedContentBean == null) "0" else "1")
            if (extraParams != null ) {
                for (key in extraParams!!.keys) {
                    args.put(key, extraParams!![key])
                }

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }


        WDUT.trackClickEvent(trackArg1, args)

    }


    /**
     * Children are stacked in add order, so later ones draw over earlier ones: picture, full-size
     * mask, 24-unit bottom shadow, title, then the optional top-right icon. The card's own size
     * comes from the LayoutParams set by buildContentView.
     */
    private fun createContentCard(data: FeedContentBean): RelativeLayout {
        val rl = RelativeLayout(context)

        val image = WdImageView(context)
        image.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        image.setCornersRadius(ViewUtil.getSize(9f))

        val mask = WdImageView(context)
        mask.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        mask.setCornersRadius(ViewUtil.getSize(9f))
        mask.load(R.drawable.wdb_search_shop_content_mask)

        // The picture is added before the mask so the mask shades it; both use the same 9-unit
        // corner radius.
        image.load(data.pic)
        rl.addView(image)
        rl.addView(mask)

        val maskBottom = ImageView(context)
        // -1 is MATCH_PARENT, so the shadow strip spans the full width and sits at the bottom edge
        // under the title.
        val rlp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(-1, ViewUtil.getSize(24f))
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        maskBottom.setBackgroundResource(R.drawable.wdb_search_shop_content_shadow)
        maskBottom.layoutParams = rlp
        rl.addView(maskBottom)

        val titleLabel = TextView(context)
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            val marginBottomLeft = ViewUtil.getSize(6f)
            lp.setMargins(marginBottomLeft, 0, marginBottomLeft, marginBottomLeft) // 设置字体间距

        titleLabel.setEllipsize(TextUtils.TruncateAt.END) // 设定文字过多的情况显示省略…
        titleLabel.maxLines = 1
        titleLabel.gravity = Gravity.LEFT
        titleLabel.layoutParams = lp
        titleLabel.setTextColor(Color.WHITE)
        titleLabel.maxLines = 1
        titleLabel.textSize = 11f
        titleLabel.ellipsize = TextUtils.TruncateAt.END
        titleLabel.text = data.feedContent
        rl.addView(titleLabel)

        // A feedType of 61 adds the video icon drawable, 21 units square, 6 units in from the top
        // and right edges; other types get no icon.
        if (data.feedType == 61) {

            val iconVideo = ImageView(context)
            iconVideo.setImageResource(R.drawable.wdb_search_shop_content_video_icon)
            val lp2 = RelativeLayout.LayoutParams(ViewUtil.getSize(21f), ViewUtil.getSize(21f))
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            lp2.topMargin = ViewUtil.getSize(6f)
            lp2.rightMargin = lp2.topMargin
            iconVideo.layoutParams = lp2
            rl.addView(iconVideo)
        }

        // Card taps build their own payload (feedId, type "1", jumpUrl as url, then extraParams)
        // instead of calling trackClickContent, then open jumpUrl through Nav with this view's
        // context.
        rl.setOnClickListener {
            val args = JSONObject()
            try {
                args.put("feedId", data.feedId)
                args.put("type", "1")
                args.put("url", data.jumpUrl)

                if (extraParams != null ) {
                    for (key in extraParams!!.keys) {
                        args.put(key, extraParams!![key])
                    }

                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }
            WDUT.trackClickEvent(trackArg1, args)
            Nav.from(context).toUri(data.jumpUrl)
        }


        return rl
    }




}
