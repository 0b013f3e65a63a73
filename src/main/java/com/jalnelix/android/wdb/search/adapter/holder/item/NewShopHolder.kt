/*
 * Renders a search result card for a matched shop and wires its follow, navigation and tracking
 * behaviour. The holder is built and filled in one step by the companion's create, which inflates
 * the card layout and calls bind. bind fills the shop header and then appends optional banner,
 * product and content sections to a container inside the card. The follow button flips the
 * holder's followed flag only after the follow or unfollow request succeeds, then redraws its
 * label. The nested adapter shows up to two sized product cells, or a horizontal list followed by
 * one extra "more" cell that opens the shop detail on tab 2.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvolin.lib.utils.ScreenUtils
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.core.manager.UTPageManager
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.common.helper.LoginHelper
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.tool.NullMap
import com.jalnelix.android.wdb.route.WDBRoute
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.price.PriceFormatter
import com.jalnelix.android.wdb.homepage.model.SimpleResponse
import com.jalnelix.android.wdb.search.model.response.productsearch.RelateShopDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchBannerViewDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchContentItemDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO
import com.jalnelix.android.wdb.search.model.response.productsearch.ShopWordAreaView
import com.jalnelix.android.wdb.homepage.request.CollectUserRequest
import com.jalnelix.android.wdb.search.thor.FaithService
import com.jalnelix.android.wdb.search.util.NumberFormatUtil
import com.jalnelix.android.wdb.search.view.SearchBannerView
import com.jalnelix.android.wdb.search.view.SearchContentView
import com.jalnelix.android.wdb.search.view.ViewUtil
import com.qualator.wdimage.imagelib.util.UrlCacheUtils
import com.qualator.wdimage.imagelib.view.WdImageView

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The card's subviews are looked up once in the constructor and may be null if itemView is null or
 * lacks an id; later code dereferences most of them with !!, so the inflated layout must contain
 * them.
 */
class NewShopHolder(itemView: View?) : SearchItemBaseHolder(itemView) {

    private val shopLogo: WdImageView? = itemView?.findViewById(R.id.shop_logo)
    private val shopName: TextView? = itemView?.findViewById(R.id.shop_name)
    private val showInfo: TextView? = itemView?.findViewById(R.id.show_info)
    private val recReason: TextView? = itemView?.findViewById(R.id.rec_reason)
    private val shopIdentifier: WdImageView? = itemView?.findViewById(R.id.shop_identifier)

    private val collectBg: View? = itemView?.findViewById(R.id.item_collect_bg)
    private val collectText: TextView? = itemView?.findViewById(R.id.item_collect_txt)

    /**
     * Filled by bindShopInfo and later read by the follow requests and click tracking; the
     * holder's followed flag can diverge from the model's isFollowed once the user toggles.
     */
    private var shopUserId: String? = null
    private var keyWord: String? = null

    private var followed = false

    /**
     * Kept so that click handlers, exposure events and the nested adapter can read shop id and
     * viewType after bind returns.
     */
    private var shopWordArea: ShopWordAreaView? = null

    /**
     * The header is bound first because it sets shopUserId, keyWord and followed, which later
     * clicks depend on; the sections are then added in a fixed order: banner, products, contents.
     */
    fun bind(shopWordAreaView: ShopWordAreaView, keyWord: String?) {
        shopWordArea = shopWordAreaView
        shopWordAreaView.topShopInfoView?.let {
            bindShopInfo(it.shopInfo, keyWord)
        }
        shopWordAreaView.topShopBannerView?.let {
            val bannerList = it.bannerList
            if (bannerList?.size ?: 0 > 0) {
                addBannerView(it)
            }
        }
        // The product row is added only when at least one item exists.
        shopWordAreaView.topShopItemsView?.let {
            val items = it.items
            if ((items?.size ?: 0) > 0) {
                addItemsView(it)
            }
        }
        // The content section needs three or more entries; with fewer, it is skipped entirely
        // rather than shown partially.
        shopWordAreaView.topShopContentsView?.let {
            val contents = it.contents
            if ((contents?.size ?: 0) >= 3) {
                addContentView(it)
            }
        }
    }

    /**
     * Expects a non-null shop (the !! throws otherwise) and makes the whole card visible before
     * filling logo, name, info line, fans text and identifier badge.
     */
    private fun bindShopInfo(rsdo: RelateShopDO?, keyWord: String?) {
        itemView.visibility = View.VISIBLE
        shopUserId = rsdo!!.userId
        this.keyWord = keyWord
        shopLogo!!.load(rsdo.shopLogo)
        shopName!!.text = rsdo.shopName
        val extend = rsdo.extend
        // Without extend the info line is hidden and the fans text loses its left margin so it
        // starts flush where the info line would have been.
        if (extend == null) {
            showInfo!!.visibility = View.GONE
            val layoutParams = recReason!!.layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.leftMargin = 0
            }
        } else {
            // A color is applied only when it is non-empty and starts with "#"; a value that still
            // fails Color.parseColor is caught and logged, leaving the previous text color.
            if (!TextUtils.isEmpty(extend.color) && extend.color.startsWith("#")) {
                try {
                    showInfo!!.setTextColor(Color.parseColor(extend.color))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            showInfo!!.text = extend.showInfo
        }
        // A server-supplied fans text wins; otherwise the raw count is formatted by
        // NumberFormatUtil and prefixed with the fans label.
        if (!TextUtils.isEmpty(rsdo.fansCountInfo)) {
            recReason!!.text = rsdo.fansCountInfo
        } else {
            recReason!!.text = "粉丝" + NumberFormatUtil.formatCount(rsdo.fansCount)
        }
        val tagList = rsdo.tagList
        if (tagList?.size ?: 0 > 0) {
            val featureTag = tagList[0]
            // Only the first tag is considered, and it loads into the identifier badge only when
            // its type is 110 and its data is non-empty.
            if (featureTag.type == 110 && featureTag.data.isNotEmpty()) {
                shopIdentifier?.load(featureTag.data)
            }
        }
        followed = rsdo.isFollowed
        // Passing true means a shop the user already follows shows the enter-shop tip instead of
        // the followed label.
        updateFollowButton(true)
        bindCollectClick()

        // The header tap opens the shop detail (tab 0) and reports an itemShopCard click;
        // actionType comes from the model's isFollowed, not from the holder's followed flag.
        val clickView = itemView.findViewById<View>(R.id.shop_info_layout_click)
        clickView?.setOnClickListener {
            openShopDetail()
            shopWordArea?.let {
                val topShopInfoView = it.topShopInfoView
                if (topShopInfoView != null) {
                    val params = JSONObject()
                    try {
                        params.put("shopId", topShopInfoView.shopInfo?.shopId)
                        params.put("actionType", if (topShopInfoView.shopInfo?.isFollowed ?: false) "1" else "0")
                        params.put("keyWord", this@NewShopHolder.keyWord)
                        params.put("cardType", topShopInfoView.viewType.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    WDUT.trackClickEvent("itemShopCard", params)
                }
            }
        }
        // Exposure is reported each time the header is bound.
        trackShopExposure(rsdo)
    }

    /**
     * Reports the shop card exposure with the follow state as "1" or "0"; if there is no top shop
     * info view, cardType becomes the string "null" through Kotlin's nullable toString.
     */
    private fun trackShopExposure(rsdo: RelateShopDO) {
        val params = JSONObject()
        try {
            params.put("shopId", rsdo.shopId)
            params.put("state", if (rsdo.isFollowed) "1" else "0")
            params.put("cardType", shopWordArea?.topShopInfoView?.viewType.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        WDUT.trackExposure(
                params,
                UTPageManager.getInstance().currentPageName,
                "itemShopCard"
        )
    }


    /**
     * A follow tap first asks LoginHelper.checkLogin; when that returns false nothing else runs,
     * so no tracking or request happens for a user who is not logged in.
     */
    private fun bindCollectClick() {
        collectBg!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!LoginHelper.checkLogin(AppUtil.getAppContext(), null)) {
                    return
                }
                onFollowClick()
            }
        })
    }

    /**
     * Picks the label: followed shows the followed label, not followed shows the follow label, and
     * when isShopIntent is true a followed shop shows the enter-shop tip instead.
     */
    private fun updateFollowButton(isShopIntent: Boolean) {
        val tip = itemView.resources.getString(R.string.wdb_search_enter_shop_tip)
        val followTip = "关注"
        val unFollowTip = "已关注"
        var text = if (followed) unFollowTip else followTip
        if (isShopIntent) {
            text = if (followed) tip else followTip
        }

        // Once the label already shows the enter-shop tip, later calls change nothing, so that tip
        // stays until the card is rebuilt.
        if (collectText!!.text == null || tip != collectText.text) {
            collectText.text = text

            // For follow and followed labels the selected state mirrors followed; for the tip,
            // tapping the label text opens the shop detail instead.
            if (text != tip) {
                collectBg!!.isSelected = followed
                collectText.isSelected = followed
            } else {
                collectText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openShopDetail()
                    }
                })
            }
        }
    }

    /**
     * Tracks shop_follow with followType "0" when currently followed (an unfollow) and "1"
     * otherwise, then sends the matching request unless the label is the enter-shop tip.
     */
    private fun onFollowClick() {
        val params = JSONObject()
        try {
            params.put("userId", shopUserId)
            params.put("followType", if (followed) "0" else "1")
            params.put("especiallyType", "0")
            params.put("keyWord", keyWord)
            params.put("cardType", shopWordArea?.topShopInfoView?.viewType.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        WDUT.trackClickEvent("shop_follow", params)
        val enterTip = itemView.resources.getString(R.string.wdb_search_enter_shop_tip)
        if (enterTip != collectText!!.text) {
            if (followed) {
                unfollowShop()
            } else {
                followShop()
            }
        }
    }

    /**
     * Routes to the shop detail with shop_id and tabId; it does nothing when the top shop info or
     * its shopInfo is missing. Product-list "more" taps pass tabId 2.
     */
    private fun openShopDetail(tabId: Int = 0) {
        shopWordArea?.let {
            val topShopInfoView = it.topShopInfoView
            if (topShopInfoView?.shopInfo != null) {
                val shopId = topShopInfoView.shopInfo!!.shopId
                WDBRoute.shopDetail(AppUtil.getAppContext(), NullMap<String, String>().apply {
                    this["shop_id"] = shopId
                    this["tabId"] = tabId.toString()
                })
            }
        }
    }

    /**
     * Sends a follow request for shopUserId; only a non-null result with success set flips
     * followed to true and redraws the button with isShopIntent false, so the followed label
     * appears instead of the tip.
     */
    private fun followShop() {
        val request = CollectUserRequest()
        request.followedUser = shopUserId
        ThorManager.getInstance()
                .getService(FaithService::class.java)
                .collectUser(request, object : ThorCallback<SimpleResponse>() {

                    override fun onSuccess(thorStatus: ThorStatus, result: SimpleResponse?) {
                        if (result != null && result.success) {
                            followed = true
                            updateFollowButton(false)
                            ToastManager.appDefaultToast(
                                    AppUtil.getAppContext(),
                                    "关注成功！\n可在 「首页-关注」 看上新动态哦"
                            )
                        } else {
                            // A response without success leaves followed unchanged and only shows
                            // the failure toast.
                            ToastManager.appDefaultToast(
                                    AppUtil.getAppContext(),
                                    "关注失败"
                            )
                        }
                    }

                    // Transport or service errors show the exception's description and also leave
                    // state unchanged.
                    override fun onFailure(thorException: ThorException) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.description)
                    }
                })
    }

    /**
     * Mirror of followShop using cancelCollectUser; only a successful result clears followed and
     * redraws the label.
     */
    private fun unfollowShop() {
        val request = CollectUserRequest()
        request.followedUser = shopUserId
        ThorManager.getInstance()
                .getService(FaithService::class.java)
                .cancelCollectUser(request, object : ThorCallback<SimpleResponse>() {

                    override fun onSuccess(thorStatus: ThorStatus, result: SimpleResponse?) {
                        if (result != null && result.success) {
                            followed = false
                            updateFollowButton(false)
                            ToastManager.appDefaultToast(
                                    AppUtil.getAppContext(),
                                    "取消关注成功"
                            )
                        } else {
                            ToastManager.appDefaultToast(
                                    AppUtil.getAppContext(),
                                    "取消关注失败"
                            )
                        }
                    }

                    override fun onFailure(thorException: ThorException) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException.description)
                    }
                })
    }

    /**
     * Looked up on every access and cast to LinearLayout, so the layout's parent_container must be
     * a LinearLayout or the cast throws.
     */
    private val parentContainer: LinearLayout
        get() = itemView.findViewById<View>(R.id.parent_container) as LinearLayout

    /**
     * Builds a SearchBannerView tagged with the shop id (when known), the banner's cardType and
     * the itemShopBanner track name, and appends it to the container; each call adds a new child
     * and nothing here removes earlier ones.
     */
    private fun addBannerView(sbvdo: SearchBannerViewDO) {
        val context = itemView.context
        val bannerView = SearchBannerView(context)

        val params: MutableMap<String, String> = HashMap()
        shopWordArea?.topShopInfoView?.shopInfo?.shopId?.let {
            params["shopId"] = it
        }
        params["cardType"] = shopWordArea?.topShopBannerView?.viewType.toString()
        bannerView.extraParams = params
        bannerView.trackArg1 = "itemShopBanner"
        val bv = bannerView.buildBannerView(sbvdo)
        parentContainer.addView(bv)
    }

    /**
     * Adds a horizontal product row. With fewer than three items it disables overscroll, uses zero
     * item spacing and instead indents the row by the divider on both sides; with three or more,
     * ItemDecoration receives the divider for both arguments.
     */
    private fun addItemsView(view: ShopWordAreaView.TopShopItemsView) {
        val wd: List<SearchItemDO>? = view.items
        wd?.let {
            val context = itemView.context
            val rv = RecyclerView(context)
            if (it.size < 3) {
                rv.overScrollMode = View.OVER_SCROLL_NEVER
            }
            val divider = ViewUtil.getSize(12f)
            rv.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // For example with two items the decoration gets (0, 0) and the row gets left and
            // right margins of divider; with four items the decoration gets (divider, divider) and
            // no side margins.
            rv.addItemDecoration(ItemDecoration(if (it.size > 2) divider else 0, if (it.size > 2) divider else 0))
            val adapter = ProductAdapter()
            rv.adapter = adapter
            adapter.setItems(it)

            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )

            if (it.size < 3) {
                layoutParams.leftMargin = divider
                layoutParams.rightMargin = divider
            }
            layoutParams.topMargin = ViewUtil.getSize(15f)
            rv.layoutParams = layoutParams
            parentContainer.addView(rv)
        }
    }

    /**
     * Like addBannerView but also passes the content item's hitType, and uses itemShopContent as
     * the track name.
     */
    private fun addContentView(scido: SearchContentItemDO) {
        val context = itemView.context
        val contentView = SearchContentView(context)
        val params: MutableMap<String, String> = HashMap()
        shopWordArea?.topShopInfoView?.shopInfo?.shopId?.let {
            params["shopId"] = it
        }
        params["cardType"] = shopWordArea?.topShopContentsView?.viewType.toString()
        params["hitType"] = scido.hitType.toString()
        contentView.extraParams = params
        contentView.trackArg1 = "itemShopContent"
        val cv = contentView.buildContentView(scido)
        parentContainer.addView(cv)
    }

    /**
     * Holds the four views of a product cell; the ids must exist in both product layouts or the
     * non-null fields fail.
     */
    class ProductHolder : RecyclerView.ViewHolder {

        constructor(productView: View) : super(productView) {
            image = productView.findViewById(R.id.product_image)
            description = productView.findViewById(R.id.product_description)
            sellStatus = productView.findViewById(R.id.product_sell_status)
            price = productView.findViewById(R.id.product_price)
        }

        val image: WdImageView
        val description: TextView
        val sellStatus: TextView
        val price: TextView
    }

    /**
     * Has no fields of its own; its click listener is set in onBindViewHolder.
     */
    class PreViewMoreHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)
    }

    /**
     * Inner so it can reach shopWordArea, openShopDetail and mFilterInfo of the enclosing holder.
     */
    inner class ProductAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<SearchItemDO>? = null

        /**
         * The type depends on the total count: 1 gives the single wide cell, 2 gives two
         * half-width cells, and anything else gives list cells with the last position as the more
         * cell. For example four items give count 5, positions 0 to 3 are list cells and position
         * 4 is MORE_TYPE.
         */
        override fun getItemViewType(position: Int): Int {
            return when (itemCount) {
                1 -> ONE_PRODUCT_TYPE
                2 -> TWO_PRODUCT_TYPE
                else -> if (position < items!!.size) {
                    PRODUCT_LIST_TYPE
                } else MORE_TYPE
            }
        }


        override
        fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder

            // Cells are inflated with a null parent, so each branch sets explicit layout params
            // for the size it needs.
            when (viewType) {
                ONE_PRODUCT_TYPE -> {
                    val productView = LayoutInflater.from(parent.context)
                            .inflate(R.layout.wdb_search_feed_new_user_one_product, null)
                    val productHolder = ProductHolder(productView)
                    productHolder.image.setCornersRadius(
                            ViewUtil.getSize(9f).toFloat(),
                            0f,
                            0f,
                            ViewUtil.getSize(9f).toFloat()
                    )
                    // The single cell spans the screen width minus four 12-unit gaps, with a fixed
                    // height of 123 units, and only its left corners are rounded.
                    val itemWidth =
                            AppUtil.getScreenWidth(AppUtil.getAppContext()) - ViewUtil.getSize(12f) * 4
                    val itemHeight = ViewUtil.getSize(123f)

                    productHolder.itemView.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
                    holder = productHolder
                }
                TWO_PRODUCT_TYPE -> {
                    val productView = LayoutInflater.from(parent.context)
                            .inflate(R.layout.wdb_search_feed_new_user_product, null)
                    val params = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Two cells split the screen width minus 57dp in half, and the image is made
                    // square at that width.
                    params.width = (AppUtil.getScreenWidth(parent.context) - ScreenUtils.dpToPx(parent.context, 57f).toInt()) / 2
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    productView.layoutParams = params
                    val productHolder = ProductHolder(productView)
                    productHolder.image.setCornersRadius(ViewUtil.getSize(9f).toFloat(), ViewUtil.getSize(9f).toFloat(), 0f, 0f)
                    val imageParams = productHolder.image.layoutParams
                    imageParams.width = params.width
                    imageParams.height = imageParams.width
                    holder = productHolder
                }
                PRODUCT_LIST_TYPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.wdb_search_feed_new_user_product, null)
                    val layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // List cells are 150/375 of the screen width; on a 1080px-wide screen that is
                    // 432px, and the image is square at that width.
                    layoutParams.width = (AppUtil.getScreenWidth(parent.context) * 150f / 375).toInt()
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    view.layoutParams = layoutParams
                    // The first list cell to be laid out records its measured height so the more
                    // cell can match it.
                    view.post {
                        if (itemHeight == 0) {
                            itemHeight = view.height
                        }
                        Log.i("ProductAdapter", "item height: " + view.height)
                    }
                    val productHolder = ProductHolder(view)
                    productHolder.image.setCornersRadius(ViewUtil.getSize(9f).toFloat(), ViewUtil.getSize(9f).toFloat(), 0f, 0f)
                    val imageParams = productHolder.image.layoutParams
                    imageParams.width = layoutParams.width
                    imageParams.height = imageParams.width
                    holder = productHolder

                }
                else -> {
                    val preViewLayout = LayoutInflater.from(parent.context).inflate(R.layout.wdb_search_preview_more, null) as LinearLayout
                    val width: Int = ViewUtil.getSize(54f)
                    // If no list cell has been measured yet when the more cell is created, its
                    // height falls back to 216.5 units.
                    var height: Int = itemHeight
                    if (itemHeight == 0) {
                        height = ViewUtil.getSize(216.5f)
                    }
                    preViewLayout.layoutParams = ViewGroup.LayoutParams(width, height)
                    preViewLayout.gravity = Gravity.CENTER
                    val moreIcon = preViewLayout.findViewById<VIcon>(R.id.shop_more_indicator)
                    moreIcon.setColor(Color.parseColor("#999999"))
                    moreIcon.setSize(12f)
                    moreIcon.setIconData("&#xe750;")
                    holder = PreViewMoreHolder(preViewLayout)
                }
            }
            return holder
        }

        /**
         * Product positions are always below items.size because the extra position only exists as
         * the more cell. Exposure is reported on every bind, so a cell scrolled back into view
         * reports again.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductHolder) {
                items?.let {
                    val wd = it[position]
                    AppUtil.setTypeface(Typeface.BOLD, holder.price, holder.description)
                    holder.image.load(wd.itemMainPic)
                    PriceFormatter.bindDescription(wd, holder.description)
                    holder.price.text = PriceFormatter.formatPrice(wd.itemPrice)
                    val extend = wd.extend
                    if (extend != null) {
                        try {
                            // Unlike the header, the color is parsed without a "#" check; a parse
                            // failure is caught and logged and the status text is still set.
                            holder.sellStatus.setTextColor(Color.parseColor(extend.color))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        holder.sellStatus.text = extend.showInfo
                    }
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Route parameters: the item id goes in under both product_id and
                            // itemId, and optional entries (adData, adsk, keyWord, picture URLs)
                            // are added only when present.
                            val params: MutableMap<String, String> = HashMap()
                            wd.itemId?.let {
                                params["product_id"] = it
                                params["itemId"] = it
                            }
                            params["shopId"] = wd.shopId
                            wd.adData?.let {
                                params["adData"] = it
                            }
                            // skeleton_url is the URL that UrlCacheUtils.getFinalUrl derives from
                            // the main picture's path, added only when it is non-empty.
                            if (!TextUtils.isEmpty(wd.itemMainPic)) {
                                val uri = Uri.parse(wd.itemMainPic)
                                if (uri != null && uri.path != null) {
                                    val url = UrlCacheUtils.getFinalUrl(uri.path)
                                    if (!TextUtils.isEmpty(url)) {
                                        params["skeleton_url"] = url
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(wd.adsk)) {
                                params["adsk"] = wd.adsk
                            }
                            mFilterInfo?.let {
                                params["keyWord"] = it.keyword
                            }
                            if (!TextUtils.isEmpty(wd.itemMainPic)) {
                                params["top_pic_url"] = wd.itemMainPic
                            }
                            WDBRoute.goodsDetail(itemView.context, params)
                            trackProductClick(wd, position)
                        }
                    })
                    trackProductExposure(wd, position)
                }
            } else if (holder is PreViewMoreHolder) {
                holder.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openShopDetail(2)
                    }
                })
            }
        }

        /**
         * Reports the product click with shop, item and position; cardType is added only when the
         * top items view exists, unlike the header events that would write "null".
         */
        private fun trackProductClick(wd: SearchItemDO, index: Int) {
            val shopId = wd.shopId
            val params = JSONObject()
            try {
                params.put("shopId", shopId)
                params.put("itemId", wd.itemId)
                params.put("positionIndex", index)
                shopWordArea?.let {
                    it.topShopItemsView?.let { itemsView ->
                        params.put("cardType", itemsView.viewType.toString())
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            WDUT.trackClickEvent("itemShopCommodity", params)
        }

        private fun trackProductExposure(wd: SearchItemDO, index: Int) {
            val shopId = wd.shopId
            val params = JSONObject()
            try {
                params.put("shopId", shopId)
                params.put("itemId", wd.itemId)
                params.put("positionIndex", index)
                shopWordArea?.let {
                    it.topShopItemsView?.let { itemsView ->
                        params.put("cardType", itemsView.viewType.toString())
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            WDUT.trackExposure(
                    params,
                    UTPageManager.getInstance().currentPageName,
                    "itemShopCommodity"
            )
        }

        /**
         * Three or more items get one extra position for the more cell; two or fewer get none, and
         * no items gives zero.
         */
        override fun getItemCount(): Int {
            items?.let {
                return if (it.size >= 3) {
                    it.size + 1
                } else {
                    it.size
                }
            }
            return 0
        }

        /**
         * Replaces the list and redraws every cell; the view types change with the size, so a full
         * refresh is used.
         */
        fun setItems(items: List<SearchItemDO>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        /**
         * 单个item高度
         */
        private var itemHeight: Int = 0

    }

    /**
     * View type ids used by ProductAdapter; create is the entry point that inflates the card and
     * binds it in one step.
     */
    companion object Factory {

        const val ONE_PRODUCT_TYPE = 0
        const val TWO_PRODUCT_TYPE = 1
        const val PRODUCT_LIST_TYPE = 2
        const val MORE_TYPE = 3
        const val MORE_TYPE_ALIAS = MORE_TYPE

        /**
         * The layout is inflated without a parent, and bind runs before the holder is returned, so
         * callers receive a fully filled card.
         */
        fun create(context: Context, shopWordAreaView: ShopWordAreaView, keyWord: String?): NewShopHolder {
            val holder = NewShopHolder(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.wdb_search_feed_new_user, null))
            holder.bind(shopWordAreaView, keyWord)
            return holder
        }
    }
}
