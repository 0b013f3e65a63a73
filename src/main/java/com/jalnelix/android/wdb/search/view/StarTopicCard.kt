/*
 * Renders a search result card from a StarTopicActivityCard: an optional top module above a row of
 * small cards, with click and exposure tracking for each. setData clears the previous content and
 * builds the top module by viewType: a big pixel card with talk bubbles, a smaller pixel card, or
 * an image banner. It then inflates one small card per entry and lays them out either as a split
 * row of up to two or as a horizontal scroller. The top module and split-row cards report their
 * exposure as soon as they are built. Scroller cards are reported from a scroll listener, which
 * clears each card's model tag after reporting it. The big pixel card's bubble ticker reschedules
 * itself through the shared runnable field; setData and detaching cancel it, and attaching posts
 * it again.
 */
package com.jalnelix.android.wdb.search.view

import com.jalnelix.android.lib.media.ugckit.view.bubble.BubbleTextView
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.doOnNextLayout

import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.fenvolin.nav.Nav
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.AppUtil.DensityUtil
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.model.StarTopicActivityCard
import com.jalnelix.android.wdb.search.util.ColorUtil
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener
import com.qualator.wdimage.imagelib.view.WdImageView

import melrelor.track2.SearchTrackHelper

/**
 * Vertical container that stays empty until setData is called; every builder adds its views either
 * to this view directly or to smallCardListView.
 */
class StarTopicCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Next pending step of the talk-bubble ticker, posted on this view, or null when no ticker
     * runs. setData cancels and clears it; onDetachedFromWindow cancels it but keeps the
     * reference.
     */
    private var runnable :Runnable?=null
    init {
        orientation = VERTICAL
    }
    /**
     * Row holding the small cards, reused across setData calls. It sits directly in this view for
     * up to two cards and inside scrollView for three or more.
     */
    private val smallCardListView = LinearLayout(context)
    /**
     * Only placed in the layout for three or more small cards; its single child is
     * smallCardListView, which is what the scroll listener walks.
     */
    private val scrollView = HorizontalScrollView(context)
    /**
     * Runs on any scroll in the window's view tree. A scroller card counts when its left edge
     * minus scrollX is below the screen width. If that card's tag still holds its SmallModuleView,
     * an exposure is sent and the run block then sets the card's tag to null, so each card is
     * reported once. Example on a 1080px screen with scrollX 300: a card at left 1300 gives 1000
     * and is reported, one at left 1500 gives 1200 and is not. In the split layout scrollView has
     * no children, so nothing happens.
     */
    private val onSScrollListener = ViewTreeObserver.OnScrollChangedListener {
        scrollView.children.forEach {
            (it as ViewGroup).children.forEach {
                it.takeIf {
                    it.left-scrollView.scrollX<AppUtil.getScreenWidth(context)
                }?.tag?.takeIf {
                    it is StarTopicActivityCard.SmallModuleView
                }?.let {it as? StarTopicActivityCard.SmallModuleView}?.let {
                    expose(SMALL_BANNER, it.viewType, it.jumpUrl)
                }?.run {
                    it.tag = null
                }

                if(it.tag is Int){}
            }
        }
    }
    private fun isWithinDeltaOfScreen(descendant: View, delta: Int = 0): Boolean {
        val rect = Rect()
        descendant.getDrawingRect(rect)
        offsetDescendantRectToMyCoords(descendant, rect)
        return rect.right + delta >= scrollView.scrollX
                && rect.left - delta <= scrollView.scrollX + scrollView
            .width
    }
    /**
     * Rebuilds the whole card from one model. Clearing both this view and scrollView detaches
     * smallCardListView from whichever parent held it, which addView needs before it can take the
     * row again. The scroll listener is removed before being added, so repeated calls keep a
     * single registration.
     */
    fun setData(starTopicActivityCard: StarTopicActivityCard) {
        removeAllViews()
        smallCardListView.removeAllViews()
        scrollView.removeAllViews()
        // Stops a ticker left over from the previous model; a new big pixel card may start its own
        // below.
        removeCallbacks(runnable)
        runnable = null
        viewTreeObserver.removeOnScrollChangedListener(onSScrollListener)
        viewTreeObserver.addOnScrollChangedListener(onSScrollListener)
        // viewType 144 builds the big pixel card when status is 1 and the small pixel card for any
        // other status. 145 builds the image banner. A null module or any other type adds nothing.
        starTopicActivityCard.bigModuleView?.also {
            if (it.viewType == 144) {
                if (it.status == 1) {
                    //大卡像素
                    getBigPixelCard(it, this)
                } else {
                    //小卡像素
                    getSmallPixelCard(it, this)
                }
            } else if (it.viewType == 145) {
                //自定义banner
                getDefinedBanner(it)
            }
        }

        // A null small-module list ends the card after the top module. An empty list falls into
        // the split branch instead and adds an empty 119dp row.
        val smallModuleViews = starTopicActivityCard.smallModuleViews ?: return
        // Each builder adds its card to smallCardListView itself; the returned view is only used
        // for the width tweak below. Types 146, 147, 148, 150 and 157 have their own layouts, and
        // every other type uses the generic defined card.
        smallModuleViews.forEach {
            var cardView: View? = when (it.viewType) {
                146 ->//余量卡片
                    getScreenCardView(it, smallCardListView)
                147 ->//周边卡片
                    getSurroundingCardView(it, smallCardListView)
                148 ->//PK卡片
                    getPKCardView(it, smallCardListView)
                150 ->//圈子卡片
                    getCircleCardView(it, smallCardListView)
                157 ->//图片卡片
                    getPictureCardView(it, smallCardListView)
                else ->//自定义卡片
                    getDefinedCardView(it, smallCardListView)
            }
            // Short rows get a 171dp width here, but the split branch below then sets width 0 and
            // weight 1 on every child, and those settings decide the final size.
            if (smallModuleViews.size <= 2 && cardView != null && cardView.layoutParams != null) {
                cardView.layoutParams.width = DensityUtil.dip2px(context, 171f)
            }
        }

        //不超过2张卡片时均分宽度
        if (smallModuleViews.size <= 2) {
            // Split row: full width and 119dp tall, with 12dp side and bottom margins. The 12dp
            // top margin is added only when no top module sits above the row.
            smallCardListView.orientation = HORIZONTAL
            smallCardListView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 119f))
                .apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    val size12 = DensityUtil.dip2px(context, 12f)
                    if (starTopicActivityCard.bigModuleView == null) {//左右12，顶部12
                        topMargin = size12
                    }
                    bottomMargin = size12
                    leftMargin = size12
                    rightMargin = size12
                }
            // Children share the width equally through width 0 and weight 1. Only the first card
            // drops its 9dp left margin, so the remaining cards keep it as the gap between them.
            smallCardListView.children.forEach {
                (it.layoutParams as LinearLayout.LayoutParams).apply {
                    if (smallCardListView.indexOfChild(it) == 0)
                        leftMargin = 0
                    width = 0
                    weight = 1f
                }
            }
            addView(smallCardListView)
            // Split-row cards are exposed right away, because the scroll listener only walks
            // scrollView's children.
            smallModuleViews.forEach { expose(SMALL_BANNER, it.viewType, it.jumpUrl) }

        } else {//可左右滑动
            smallCardListView.orientation = HORIZONTAL
            // Scroller row: its params are FrameLayout ones because HorizontalScrollView extends
            // FrameLayout. It gets a 12dp left margin and 12dp right padding as insets.
            smallCardListView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 119f))
                .apply {
                    leftMargin = DensityUtil.dip2px(context, 12f)
                    smallCardListView.setPadding(0, 0, DensityUtil.dip2px(context, 12f), 0)

                }
            // This branch only runs with three or more cards, so both getChildAt calls below find
            // a card.
            scrollView.addView(smallCardListView)
            (smallCardListView.getChildAt(0).layoutParams as LayoutParams).leftMargin = 0//第一个卡片左边侧无距离
            (smallCardListView.getChildAt(smallCardListView.childCount - 1).layoutParams as LayoutParams).apply {
                // The last card gets a 12dp right margin on top of the row's right padding.
                rightMargin = DensityUtil.dip2px(context, 12f)
            }
            // The scroller is 119dp tall, matching the cards, and its top margin follows the same
            // rule as the split row.
            scrollView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 119f))
                .apply {
                    val size12 = DensityUtil.dip2px(context, 12f)
                    if (starTopicActivityCard.bigModuleView == null) {
                        topMargin = size12
                    }
                    bottomMargin = size12
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            scrollView.isHorizontalScrollBarEnabled = false
            addView(scrollView)
        }

    }

    /**
     * Full-width image banner whose height keeps a 702:265 ratio to the width left after two 12dp
     * margins. Example at density 3 on a 1080px screen: (1080 - 72) * 265 / 702 = 267120 / 702,
     * which integer division cuts to 380px. A click opens jumpUrl and logs BIG_BANNER, and the
     * exposure is sent as soon as the banner is built.
     */
    private fun getDefinedBanner(bigModuleView: StarTopicActivityCard.BigModuleView) {
        val height = (AppUtil.getScreenWidth(context)-(DensityUtil.dip2px(context, 12f)*2))*265/702
        val imageView = WdImageView(context)
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, height)
        imageView.setFailureImg(ColorDrawable(resources.getColor(R.color.wdb_search_place_holder_color)))
        imageView.setPlaceHolderImg(ColorDrawable(resources.getColor(R.color.wdb_search_place_holder_color)))
        imageView.setCornersRadius(DensityUtil.dip2px(context, 12f))
        imageView.setPlaceHolderImg(resources.getDrawable(R.drawable.wdb_search_topic_banner_bkg))
        imageView.load(bigModuleView.imageUrl)
        DensityUtil.dip2px(context, 12f).let { lp.setMargins(it, it, it, it) }
        imageView.setOnClickListener { navAndTrack(BIG_BANNER, bigModuleView.jumpUrl, bigModuleView.viewType) }
        expose(BIG_BANNER, bigModuleView.viewType, bigModuleView.jumpUrl)
        addView(imageView, lp)
    }

    /**
     * Generic small card. It is inflated without a parent, so its 160x119dp size and 9dp left gap
     * are set by hand before it is added to root. It shows title, name and imageUrl. The returned
     * defined_root_view carries the click handler and the model tag that the scroll listener reads
     * for exposure.
     */
    private fun getDefinedCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View {
        val cardView = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_defined, null, false)
        val lp = LinearLayout.LayoutParams(DensityUtil.dip2px(cardView.context, 160f), DensityUtil.dip2px(cardView.context, 119f))
        lp.leftMargin = DensityUtil.dip2px(cardView.context, 9f)
        cardView.layoutParams = lp
        cardView.apply {
            // Inner padding is 9dp on the left, top and right and 12dp at the bottom.
            setPadding(DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 12f))
        }
        root.addView(cardView)
        val title = cardView.findViewById<TextView>(R.id.defined_title)
        val cover = cardView.findViewById<WdImageView>(R.id.defined_poster)
        val participateInfo = cardView.findViewById<TextView>(R.id.defined_detail_info)
        title.text = smallModuleView.title
        cover.load(smallModuleView.imageUrl)
        participateInfo.text = smallModuleView.name
        cardView.findViewById<TextView>(R.id.defined_status_btn).apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }

            // A null btnText keeps the text from the layout.
            smallModuleView.btnText?.let { text = it }
        }
        val root_view = cardView.findViewById<View>(R.id.defined_root_view)
        root_view.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        root_view.tag = smallModuleView
        return root_view
    }

    /**
     * Builds the rounded-rectangle linear gradient used for buttons, card backgrounds and the
     * progress fill. The colors run along orientation, which defaults to left to right.
     * conerRadius is in pixels; every caller converts it from dp first.
     */
    private fun getDefinedGradientDrawable(colors: IntArray, conerRadius: Int, orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = conerRadius.toFloat()
            this.colors = colors
            gradientType = GradientDrawable.LINEAR_GRADIENT
            this.orientation = orientation
            setGradientCenter(0.75f, 0.75f)
        }

    /**
     * Top pixel card for any status other than 1. With attachToRoot true, inflate returns root, so
     * view is this whole card and the lookups below search all of it. The status icon is only
     * chosen for statuses 0 and 2; other statuses keep the layout's icon.
     */
    private fun getSmallPixelCard(bigModuleView: StarTopicActivityCard.BigModuleView, root: ViewGroup): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_pixel, root, true)
        var participateText = bigModuleView.participateDes
        view.findViewById<ImageView>(R.id.pixel_activity_status).apply {
            if (bigModuleView.status == 0) {//未开始
                setImageResource(R.drawable.wdb_search_pixel_status_no_start)
                // This edits a local copy of participateDes, so the text set below carries the
                // start time on its own line (status 0) or a leading blank line (status 2).
                participateText += "\n${bigModuleView.startTime}"
            } else if (bigModuleView.status == 2) {//已结束
                setImageResource(R.drawable.wdb_search_pixel_status_finished)
                participateText = "\n" + participateText
            }
        }
        // The local background image loads on a posted runnable. fetchPixelPost starts right away
        // when imageUrl is set and delivers its bitmap through its own post.
        val posterImg = view.findViewById<WdImageView>(R.id.pixel_poster_image).apply {
            post(object : Runnable {
                override fun run() {
                    fetchDefaultPixel(this@apply)
                }

            })
        }
        bigModuleView.imageUrl?.let {
            fetchPixelPost(it, posterImg)
        }
        view.findViewById<BubbleTextView>(R.id.pixel_activity_title).apply {
            text = bigModuleView.title
            // The title gets a black outline of 0.8dp, converted to pixels.
            setOutStroke(DensityUtil.dip2px(context, 0.8f).toFloat(), Color.BLACK)

        }
        view.findViewById<TextView>(R.id.pixel_activity_status_btn).apply {
            text = bigModuleView.btnText
        }
        view.findViewById<TextView>(R.id.pixel_activity_detail_info).apply {
            // textBgColor is applied as the text color. A value that fails to parse is printed and
            // the default color stays.
            bigModuleView.textBgColor?.let {
                try {
                    setTextColor(Color.parseColor(it))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            text = participateText
        }
        view.findViewById<View>(R.id.small_pixel_root_view).apply {
            // The card background is a top-to-bottom gradient with 12dp corners, built only when
            // both background colors are non-empty.
            bigModuleView.startBgColor?.let {
                if (it.isNotEmpty()) {
                    bigModuleView.endBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(bigModuleView.startBgColor), Color.parseColor(bigModuleView.endBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 12.0f), GradientDrawable.Orientation.TOP_BOTTOM)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        // The status button follows the same two-color rule, with 5dp corners.
        bigModuleView.btnStartBgColor?.let {
            if (it.isNotEmpty()) {
                bigModuleView.btnEndBgColor?.let {
                    if (it.isNotEmpty()) {
                        try {
                            val btnColors = intArrayOf(Color.parseColor(bigModuleView.btnStartBgColor), Color.parseColor(bigModuleView.btnEndBgColor))
                            view.findViewById<TextView>(R.id.pixel_activity_status_btn).background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            }
        }


        // The whole card opens jumpUrl and logs BIG_BANNER. Its exposure is reported here at build
        // time, not from the scroll listener.
        view.findViewById<View>(R.id.small_pixel_root_view).apply {
            setOnClickListener {
                navAndTrack(BIG_BANNER, bigModuleView.jumpUrl, bigModuleView.viewType)
            }
            expose(BIG_BANNER, bigModuleView.viewType, bigModuleView.jumpUrl)
        }
        return view.findViewById<View>(R.id.small_pixel_root_view)
    }

    private fun fetchDefaultPixel(poster: WdImageView) {
        // show the local poster until the fetched one arrives
        poster.load(R.drawable.wdb_search_topic_banner_bkg)
    }

    /**
     * Fetches url through the image library at the recommend item width and height. On success the
     * bitmap is set from poster.post, so the view is only touched on the UI thread. A failed or
     * cancelled fetch leaves whatever the poster already shows. Both pixel cards call this.
     */
    internal fun fetchPixelPost(url: String, poster: WdImageView) {
        val fetcher = WdFetcherBuilder.newBuilderWithString(url)
            .setWidth(RecommendUtil.getRecommendItemWidth())
            .setHeight(RecommendUtil.getRecommendItemHeight())
            .setCallBack(object : WdImageFetchListener {
                override fun onFetchSuccess(url: String?, bitmap: Bitmap?) {
                    poster.post { poster.setImageBitmap(bitmap) }
                }

                override fun onFetchFailed(url: String?) {
                }

                override fun onCanceled(url: String?) {
                }
            })
            .setFetchBehavior(FetchImgForCallback())
            .build()
        fetcher.performFetch()
    }

    /**
     * Top pixel card for status 1, inflated into root, so view is this whole card. Besides colors,
     * title and button, it shows up to two creator avatars and a talk-bubble area. With more than
     * two lines the bubble area becomes a ticker; otherwise the bubbles stay still. Both the root
     * view and the jump button open jumpUrl.
     */
    private fun getBigPixelCard(bigModuleView: StarTopicActivityCard.BigModuleView, root: ViewGroup): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_big_pixel, root, true)
        view.findViewById<View>(R.id.big_pixel_root_view).apply {
            var btnColors = intArrayOf(0, 0)
            bigModuleView.startBgColor?.let {
                if (it.isNotEmpty()) {
                    bigModuleView.endBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                btnColors = intArrayOf(Color.parseColor(bigModuleView.startBgColor), Color.parseColor(bigModuleView.endBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 12f), GradientDrawable.Orientation.TOP_BOTTOM)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
            setOnClickListener {
                navAndTrack(BIG_BANNER, bigModuleView.jumpUrl, bigModuleView.viewType)
            }
        }
        view.findViewById<WdImageView>(R.id.pixel_activity_poster).apply {
            bigModuleView.imageUrl?.let {
                // The poster fetch is posted, so it starts on a later main-loop turn rather than
                // inside setData.
                post { fetchPixelPost(it, this@apply) }
            }
        }
        view.findViewById<BubbleTextView>(R.id.pixel_activity_title).apply {
            text = bigModuleView.title
            setOutStroke(DensityUtil.dip2px(context, 0.8f).toFloat(), Color.BLACK)
        }
        view.findViewById<TextView>(R.id.pixel_detail_btn).apply {
            text = bigModuleView.btnText
        }
        view.findViewById<LinearLayoutCompat>(R.id.pixel_activity_jump_btn).apply {
            setOnClickListener {
                navAndTrack(BIG_BANNER, bigModuleView.jumpUrl, bigModuleView.viewType)
            }
            bigModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    bigModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(bigModuleView.btnStartBgColor), Color.parseColor(bigModuleView.btnEndBgColor))
                                // The jump button uses 19dp corners, where the other buttons use
                                // 5dp.
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 19f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        val user1Image = view.findViewById<WdImageView>(R.id.pixel_user1)
        val user2Image = view.findViewById<WdImageView>(R.id.pixel_user2)
        val participateInfo = view.findViewById<TextView>(R.id.pixel_participate_users)
        participateInfo.text = bigModuleView.participateDes
        bigModuleView.textBgColor?.let {
            try {
                participateInfo.setTextColor(Color.parseColor(it))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // One avatar goes into the second slot and the first slot is hidden. With two or more,
        // only the first two are shown. A null or empty list leaves both views as the layout has
        // them.
        bigModuleView.creatorAvatarList?.let {
            if (it.isNotEmpty()) {
                if (it.size == 1) {
                    user2Image.load(it[0])
                    user1Image.setVisibility(View.GONE)

                } else {
                    user1Image.load(it[0])
                    user2Image.load(it[1])
                }
            }
        }
        val layout = view.findViewById<FrameLayout>(R.id.talk_bubble_layout)
        val talkList = bigModuleView.currentCreatorList
        talkList?.let { list ->
            if (list.isNotEmpty()) {
                if (list.size > 2) {
                    layout.addView(getTalkBubble(list[0]))

                    val talkBubble = getTalkBubble(list[1])
                    layout.addView(talkBubble)
                    (talkBubble.layoutParams as FrameLayout.LayoutParams).apply {
                        // getTalkBubble gives a 9dp top margin, and this line adds the current
                        // margin again plus 24dp, so the second bubble ends at 9 + 9 + 24 = 42dp.
                        // With 24dp-tall bubbles, the first spans 9 to 33dp, which leaves a 9dp
                        // gap between the two.
                        topMargin += topMargin + DensityUtil.dip2px(context, 24f)
                    }
                    // the first two bubbles are shown, keep scrolling from the third
                    runnable = Runnable { scrollTalkBubble(layout, list, 2) }
                    // Kept in runnable so setData, detaching and attaching can cancel or repost
                    // it.
                    postDelayed(runnable, 2000)
                } else {
                    // One or two lines: the bubbles are placed the same way but stay still, and no
                    // ticker is scheduled.
                    list.forEachIndexed { index, item ->
                        if (index == 0) {
                            layout.addView(getTalkBubble(item))
                        } else if (index == 1) {
                            val talkBubble = getTalkBubble(item)
                            layout.addView(talkBubble)
                            (talkBubble.layoutParams as FrameLayout.LayoutParams).apply {
                                topMargin += topMargin + DensityUtil.dip2px(context, 24f)
                            }
                        }
                    }
                }
            }

        }
        // The status badge always loads the same local drawable.
        view.findViewById<WdImageView>(R.id.pixel_start_status).load(R.drawable.wdb_search_pixel_starting)
        expose(BIG_BANNER, bigModuleView.viewType, bigModuleView.jumpUrl)

        return view.findViewById<View>(R.id.big_pixel_root_view)
    }

    /**
     * One ticker step. It slides every bubble in rootView up by 33dp over 500ms, adds the next
     * line at the bottom and schedules the next step 2s after this one started, which leaves about
     * 1.5s of rest between moves. Trace with bubbles at 9dp and 42dp: the new one is placed at
     * 75dp, and after the move they sit at -24, 9 and 42dp, so each new line lands where the
     * second one was. For three lines the index runs 2, 0, 1, 2 and so on.
     */
    internal fun scrollTalkBubble(rootView: FrameLayout, talkList: List<String>, index: Int) {
        var curIndex = index
        val animator = ValueAnimator
            .ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("translationY", 0f, DensityUtil.dip2px(context, 33f).toFloat()))
            .apply {
                duration = 500
                interpolator = LinearInterpolator()
            }
        // Each tag holds the child's offset at the start of this step. A bubble added in
        // onAnimationStart sets its own tag, so it moves along with the rest.
        rootView.children.forEach {
                it.tag = it.translationY
        }
        animator.addUpdateListener { animation ->
            // move every bubble up from where it stood when the animation started
            val offset = animation.animatedValue as Float
            rootView.children.forEach {
                (it.tag as? Float)?.let { startY -> it.translationY = startY - offset }
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // The runnable below reads curIndex only when it runs 2s later, by which time this
            // callback has already advanced the index.
            override fun onAnimationStart(animation: Animator) {
                if (curIndex < talkList.size) {
                    getTalkBubble(talkList[curIndex]).apply {
                        (layoutParams as FrameLayout.LayoutParams).apply {
                            // A new bubble is placed 66dp lower than a fresh one, at 75dp in
                            // total, which is one 33dp step below the second bubble.
                            topMargin += DensityUtil.dip2px(context, 66f)
                        }
                        tag = translationY
                        rootView.addView(this)
                    }
                    curIndex++
                }
                // Wraps to the first line once the last one has been added, so the list loops for
                // as long as the ticker runs.
                if (curIndex >= talkList.size) {
                    curIndex = 0
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // Each step adds one bubble, so removing the oldest once there are more than five
                // holds the count at five. The removed child is the topmost one, since children
                // are added in order.
                if (rootView.childCount > 5) {
                    rootView.removeViewAt(0)
                }

            }
        })
        animator.start()
        // Replaces the field, so any cancel always targets the latest pending step.
        runnable = object : Runnable {
            override fun run() {
                scrollTalkBubble(rootView, talkList, curIndex)
            }

        }
        postDelayed(runnable, 2000)

    }

    /**
     * Stops the ticker and drops the scroll listener while off screen. runnable is kept, not
     * cleared, so the ticker can resume on attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
        viewTreeObserver.removeOnScrollChangedListener(onSScrollListener)
    }

    /**
     * Registers the scroll listener again and resumes a pending bubble loop.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps one registration, even if the listener was never dropped.
        viewTreeObserver.removeOnScrollChangedListener(onSScrollListener)
        viewTreeObserver.addOnScrollChangedListener(onSScrollListener)
        runnable?.let {
            // The queued copy is removed before reposting, so only one step is ever pending.
            removeCallbacks(it)
            postDelayed(it, 2000)
        }
    }
    /**
     * Builds one bubble: white 11sp text centered in a 24dp-tall, content-wide background with
     * 10dp side padding. Its 9dp top margin is the base that callers add to: 42dp for the second
     * bubble and 75dp for each ticker bubble.
     */
    private fun getTalkBubble(talkContent: String): TextView {
        val talkBubble = TextView(context)
        talkBubble.text = talkContent
        talkBubble.background = getResources().getDrawable(R.drawable.wdb_search_topic_pixel_talk_bubble)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 24f))
        params.topMargin = DensityUtil.dip2px(context, 9f)
        val padding = DensityUtil.dip2px(context, 10f)
        talkBubble.setPadding(padding, 0, padding, 0)
        talkBubble.gravity = Gravity.CENTER
        talkBubble.layoutParams = params
        talkBubble.setTextColor(Color.WHITE)
        talkBubble.setTextSize(11f)
        return talkBubble
    }

    /**
     * 余量卡片
     */
    private fun getScreenCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View? {
        // Card for viewType 146, inflated without a parent, so its 160x119dp size and 9dp left gap
        // are set here before it is added to root.
        val cardView = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_screen, null, false)
        cardView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dip2px(context, 160f), DensityUtil.dip2px(context, 119f))
            .apply { leftMargin = DensityUtil.dip2px(context, 9f) }

        root.addView(cardView)

        val title = cardView.findViewById<TextView>(R.id.card_title)
        val participateInfo = cardView.findViewById<TextView>(R.id.card_detail_info)
        val subParticipateInfo = cardView.findViewById<TextView>(R.id.card_sub_status_tip)
        val progressBar = cardView.findViewById<ProgressBar>(R.id.card_progress)
        val btnStatus = cardView.findViewById<TextView>(R.id.screen_card_status_btn)
        val cover = cardView.findViewById<WdImageView>(R.id.card_image)
        cover.setCornersRadius(DensityUtil.dip2px(context, 5f))
        // A non-empty imageUrl is loaded; a null or empty one shows the local small-card
        // placeholder instead.
        smallModuleView.imageUrl?.takeIf { it.isNotEmpty() }?.let {
            cover.load(smallModuleView.imageUrl)
        } ?: run {
            cover.setPlaceHolderImg(resources.getDrawable(R.drawable.wdb_search_topic_small_card))
        }

        btnStatus.apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        title.text = smallModuleView.title
        // The progress bar and sub tip start hidden, and only statuses 0 and 1 bring them back.
        // Statuses outside 0 to 3 leave the detail text as the layout has it.
        progressBar.visibility = View.GONE
        subParticipateInfo.visibility = View.GONE
        when (smallModuleView.status) {
            // Status 0 puts a fixed label in the detail line and participateDes in the sub tip.
            0 -> {
                participateInfo.text = "开始时间"
                subParticipateInfo.visibility = View.VISIBLE
                subParticipateInfo.text = smallModuleView.participateDes
            }
            1 -> {
                participateInfo.text = smallModuleView.participateDes
                // The bar shows only when the integer part of the progress is above zero, so 0.6
                // keeps it hidden.
                if (smallModuleView.participateProgress.toInt() > 0) {
                    progressBar.visibility = View.VISIBLE
                    try {
                        // The fill uses the button gradient. The track uses the start color passed
                        // through ColorUtil.alphaColor with 0.2 for both ends. A null or
                        // unparsable color throws, is printed, and leaves the bar's default
                        // drawables.
                        val progressColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                        val bgColors = intArrayOf(
                            ColorUtil.alphaColor(
                                0.2f,
                                Color.parseColor(smallModuleView
                                    .btnStartBgColor!!)
                            ),
                            ColorUtil.alphaColor(0.2f, Color.parseColor(smallModuleView.btnStartBgColor!!))
                        )
                        val drawable = progressBar
                            .progressDrawable as LayerDrawable
                        // Anchored at the start with full horizontal scale, so the level the
                        // ProgressBar sets shrinks the gradient's width from the start edge in
                        // proportion to progress.
                        val progress = ScaleDrawable(
                            getDefinedGradientDrawable(
                                progressColors, DensityUtil
                                    .dip2px(context, 15f)
                            ), Gravity.START,
                            1f, 0f
                        )
                        // Swaps the progress and background layers by their standard ids inside
                        // the bar's existing LayerDrawable.
                        drawable.setDrawableByLayerId(android.R.id.progress, progress)
                        drawable.setDrawableByLayerId(android.R.id.background, getDefinedGradientDrawable(bgColors, DensityUtil.dip2px(context, 5f)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Values below 5 are raised to 7 so a small share stays visible. For example
                    // 3.6 shows as 7 and 40 shows as 40.
                    progressBar.progress =
                        (if (smallModuleView.participateProgress < 5) 7f else smallModuleView.participateProgress).toInt()
                }
            }
            2 -> participateInfo.text = smallModuleView.participateDes
            3 -> participateInfo.text = smallModuleView.participateDes
        }

        btnStatus.text = smallModuleView.btnText
        Log.i("TAG", " getScreenCardView btn text:  ${smallModuleView.btnText}")
        // The click handler and model tag sit on the inflated view itself, which is the row child
        // the scroll listener inspects.
        cardView.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        cardView.tag = smallModuleView
        return cardView
    }

    /**
     * PK卡片
     */
    private fun getPKCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View? {
        // With attachToRoot true, inflate returns root (the card row), so the ids below are looked
        // up from the row. pk_root_view carries the click handler and the model tag.
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_pk, root, true)


        val title = view.findViewById<TextView>(R.id.pk_title)
        val participateInfo = view.findViewById<TextView>(R.id.pk_detail_info)
        val jumpBtn = view.findViewById<TextView>(R.id.jump_pk_btn)
        val img = view.findViewById<WdImageView>(R.id.pk_poster)
        // The local background is loaded first and replaced when imageUrl is non-empty.
        img.load(R.drawable.wdb_search_card_topic_pk_bkg)
        smallModuleView.imageUrl?.takeIf { it.isNotEmpty() }?.let { img.load(smallModuleView.imageUrl) }
        title.text = smallModuleView.title
        participateInfo.text = smallModuleView.name

        jumpBtn.text = smallModuleView.btnText
        jumpBtn.apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        val rootView = view.findViewById<View>(R.id.pk_root_view)
        rootView.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        rootView.tag = smallModuleView
        return rootView
    }

    /**
     * 周边卡片
     */
    private fun getSurroundingCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_surrounding, root, true)


        val title = view.findViewById<TextView>(R.id.surrounding_title)
        val poster = view.findViewById<WdImageView>(R.id.surrounding_poster)
        val participateInfo = view.findViewById<TextView>(R.id.surrounding_detail_info)
        title.text = smallModuleView.title
        poster.load(smallModuleView.imageUrl)
        participateInfo.text = smallModuleView.name

        view.findViewById<TextView>(R.id.card_status_btn).apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
            smallModuleView.btnText?.let { text = it }
        }
        val rootView = view.findViewById<View>(R.id.surrounding_root_view)
        rootView.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        rootView.tag = smallModuleView
        return rootView
    }

    /**
     * 圈子card
     */
    private fun getCircleCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View? {
        // Circle card, inflated into the row the same way as the PK card. Both avatar views are
        // drawn as circles with a 1dp white border and an overlay drawable, and the button follows
        // the usual two-color rule.
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_circle, root, true)


        val title = view.findViewById<TextView>(R.id.circle_title)
        val poster = view.findViewById<WdImageView>(R.id.circle_poster)
        val creatorImg1 = view.findViewById<WdImageView>(R.id.circle_user1).apply {
            setCornersRadius(DensityUtil.dip2px(context, 16f))
            setRoundAsCircle(Color.WHITE, DensityUtil.dip2px(context, 1f))
            hierarchy.setOverlayImage(resources.getDrawable(R.drawable.wdb_search_corner_d))
        }
        val creatorImg2 = view.findViewById<WdImageView>(R.id.circle_user2).apply {
            setCornersRadius(DensityUtil.dip2px(context, 16f))
            setRoundAsCircle(Color.WHITE, DensityUtil.dip2px(context, 1f))
            hierarchy.setOverlayImage(resources.getDrawable(R.drawable.wdb_search_corner_d))
        }
        val creatorName = view.findViewById<TextView>(R.id.circle_detail_info)
        val participateNum = view.findViewById<TextView>(R.id.circle_participate_member)
        val jumpBtn = view.findViewById<TextView>(R.id.enter_circle_btn).apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        title.text = smallModuleView.title
        poster.load(smallModuleView.imageUrl)
        // A fixed w/h query string is appended to each avatar URL. One avatar fills the second
        // slot and hides the first; two or more fill both.
        smallModuleView.memberAvatarList?.let {
            if (it.isNotEmpty()) {
                if (it.size == 1) {
                    creatorImg2.load(it[0] + "?w=30&h=30")
                    creatorImg1.setVisibility(View.GONE)

                } else {
                    creatorImg1.load(it[0] + "?w=30&h=30")
                    creatorImg2.load(it[1] + "?w=30&h=30")
                }
            }
        }
        creatorName.text = smallModuleView.name
        participateNum.text = smallModuleView.numberOfMembers
        smallModuleView.btnText?.let { jumpBtn.text = it }
        val rootView = view.findViewById<View>(R.id.circle_root_view)
        rootView.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        rootView.tag = smallModuleView
        return rootView
    }

    /**
     * Card for viewType 157. It follows the defined-card pattern, with a fixed size, a 9dp gap and
     * a tagged defined_root_view, plus a count label. The label reads cardNum followed by a fixed
     * suffix, at 6sp above 10000 and 7sp otherwise, so 12000 gets 6sp and 10000 gets 7sp.
     */
    private fun getPictureCardView(smallModuleView: StarTopicActivityCard.SmallModuleView, root: ViewGroup): View? {
        val cardView = LayoutInflater.from(context).inflate(R.layout.wdb_search_star_topic_card_picture_card, null, false)
        val lp = LinearLayout.LayoutParams(DensityUtil.dip2px(cardView.context, 160f), DensityUtil.dip2px(cardView.context, 119f))
        lp.leftMargin = DensityUtil.dip2px(cardView.context, 9f)
        cardView.layoutParams = lp
        cardView.apply {
            setPadding(DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 9f), DensityUtil.dip2px(cardView.context, 12f))
        }
        root.addView(cardView)
        val title = cardView.findViewById<TextView>(R.id.defined_title)
        val cover = cardView.findViewById<WdImageView>(R.id.defined_poster)
        val participateInfo = cardView.findViewById<TextView>(R.id.defined_detail_info)
        val cardNumTV = cardView.findViewById<TextView>(R.id.textView_num)
        title.text = smallModuleView.title
        cover.load(smallModuleView.imageUrl)
        participateInfo.text = smallModuleView.name
        cardView.findViewById<TextView>(R.id.defined_status_btn).apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, 5f))

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
            smallModuleView.btnText?.let { text = it }
        }
        val root_view = cardView.findViewById<View>(R.id.defined_root_view)
        root_view.setOnClickListener { navAndTrack(SMALL_BANNER, smallModuleView.jumpUrl, smallModuleView.viewType) }
        val cardNum = smallModuleView.cardNum
        if (cardNum > 10000) {
            cardNumTV.textSize = 6f
        } else {
            cardNumTV.textSize = 7f
        }
        cardNumTV.setText(cardNum.toString() + "张")
        val topicText = cardNumTV
        // The label turns -23 degrees about its center, which needs its measured size. Before
        // layout its width and height are 0, so in that case the pivot and rotation are applied on
        // the next layout.
        if (ViewCompat.isLaidOut(topicText) && !topicText.isLayoutRequested()) {
            topicText.setPivotX((topicText.getWidth() / 2).toFloat())
            topicText.setPivotY((topicText.getHeight() / 2).toFloat())
            topicText.setRotation(-23f)
        } else {
            topicText.doOnNextLayout {
                it.pivotX = (it.width / 2).toFloat()
                it.pivotY = (it.height / 2).toFloat()
                it.rotation = -23f
            }
        }
        // The scroll listener reads this tag to expose the card and then clears it.
        root_view.tag = smallModuleView


        return root_view
    }

    private fun btnWidthConfigColor(
        smallModuleView: StarTopicActivityCard
            .SmallModuleView, btn: View, cornerRadius: Float
    ) {
        btn.apply {
            //配置颜色
            smallModuleView.btnStartBgColor?.let {
                if (it.isNotEmpty()) {
                    smallModuleView.btnEndBgColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                val btnColors = intArrayOf(Color.parseColor(smallModuleView.btnStartBgColor), Color.parseColor(smallModuleView.btnEndBgColor))
                                background = getDefinedGradientDrawable(btnColors, DensityUtil.dip2px(context, cornerRadius))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Opens jumpUrl through Nav using the application context, then logs a click event named
     * eventName. The event carries the URL, viewType as a string and a fixed action name.
     */
    private fun navAndTrack(eventName: String, jumpUrl: String?, viewType: Int) {
        Nav.from(AppUtil.getAppContext()).toUri(jumpUrl)
        val extraObj = JSONObject()
        try {
            extraObj.put("url", jumpUrl)
            extraObj.put("cardType", viewType.toString())
            extraObj.put("actionName", "rs_banner")

        } catch (e: JSONException) {
            e.printStackTrace()

        }
        WDUT.trackClickEvent(eventName, extraObj)

    }

    /**
     * Reports one exposure with the same three fields as a click event. The page name is read from
     * context cast to Activity, so this view must be created with an Activity context; any other
     * context throws ClassCastException.
     */
    private fun expose(eventName: String, viewType: Int, jumpUrl: String?) {
        val extraObj = HashMap<String, String?>()
        try {
            extraObj.put("url", jumpUrl)
            extraObj.put("cardType", viewType.toString())
            extraObj.put("actionName", "rs_banner")
            Log.i(StarTopicCard.TAG, " expose map: $extraObj")

        } catch (e: JSONException) {
            e.printStackTrace()

        }
        SearchTrackHelper.commitExposure(2201, extraObj, WDUT.getPageName(context as Activity), eventName)
    }

    /**
     * BIG_BANNER names events for the top module and SMALL_BANNER for the row cards, in both
     * expose and navAndTrack. TAG is the log tag.
     */
    companion object {
        const val TAG = "StarTopicCard"
        const val BIG_BANNER = "topConfiguerBanner"
        const val SMALL_BANNER = "configuerCard"
    }


}
