/*
 * Builds a search result card as a vertical LinearLayout that stacks, in order, an optional top
 * banner, an optional WA card and an optional related-content list, each taken from one
 * SearchWaKeyWordDO. newInstance creates the root layout and the holder and then calls setData.
 * setData stores the data object and hands each part that is present to a helper. Each helper
 * builds a child view through its own view class and appends it to itemView.
 */
package com.jalnelix.android.wdb.search.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchBannerViewDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchContentItemDO
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchWaKeyWordDO
import com.jalnelix.android.wdb.search.model.response.productsearch.WaInfoView

/**
 * itemView must be a ViewGroup, because every helper casts it to one before adding children;
 * newInstance supplies a LinearLayout.
 */
class WaKeyWordCard(itemView: View?) : BaseSearchHolder(itemView) {

    private var waKeyWordDO: SearchWaKeyWordDO? = null

    /**
     * 配置WA关键词
     */
    fun setData(waKeyWordDO: SearchWaKeyWordDO) {
        // Assigned first because addBanner reads the banner's viewType through this field rather
        // than its parameter. Each call appends new child views; views from an earlier call are
        // not removed here.
        this.waKeyWordDO = waKeyWordDO

        //顶部banner
        waKeyWordDO.topBannerView?.let {
            addBanner(it)
        }
        //wa卡片
        waKeyWordDO.waInfoView?.let {
            // The WA card gets a bottom margin only when no related-content list follows it; for
            // example, with waRelatedContentView null the flag is true.
            addWaCardView(itemView as ViewGroup, it, waKeyWordDO.waRelatedContentView == null)
        }

        //相关内容
        waKeyWordDO.waRelatedContentView?.let {
            addContentList(it)
        }
    }

    /**
     * banner
     */
    private fun addBanner(waBannerViewDO: SearchBannerViewDO) {
        val bannerView = SearchBannerView(itemView.context)
        val extraParams = HashMap<String, String>()
        // cardType is added only when the banner has a viewType; otherwise the map stays empty.
        waKeyWordDO?.topBannerView?.viewType?.let {
            extraParams["cardType"] = it.toString()
        }
        bannerView.extraParams = extraParams
        bannerView.trackArg1 = "dollTopBanner"
        val bannerItemView = bannerView.buildBannerView(waBannerViewDO,
                12f, 123.5f, 12f)
        (itemView as ViewGroup).addView(bannerItemView)
    }

    /**
     * 相关内容
     */
    private fun addContentList(waContentItemDO: SearchContentItemDO) {
        val contentListView = SearchContentView(itemView.context)
        val extraParams = HashMap<String, String>()
        waContentItemDO.viewType?.let {
            extraParams["cardType"] = it.toString()
        }
        // hitType is always added, as its string form, whereas cardType depends on viewType being
        // present.
        extraParams["hitType"] = waContentItemDO.hitType.toString()
        contentListView.extraParams = extraParams
        contentListView.trackArg1 = "dollContentCard"
        val contentItemView = contentListView.buildContentView(waContentItemDO,
                12f, "大家都在晒")
        contentItemView.setBackgroundResource(R.drawable.wdb_search_third_version_bg_shadow)
        val padding = ViewUtil.getSize(12f)
        contentItemView.setPadding(padding, padding, padding, padding)

        // The cast assumes buildContentView gave the view LinearLayout.LayoutParams. These match
        // the vertical LinearLayout root, where the bottom margin from ViewUtil.getSize(12f) and
        // centre gravity take effect.
        val itemViewPars = contentItemView.layoutParams as LinearLayout.LayoutParams
        itemViewPars.bottomMargin = ViewUtil.getSize(12f)
        itemViewPars.gravity = Gravity.CENTER

        (itemView as ViewGroup).addView(contentItemView)
    }

    /**
     * wa卡片
     */
    private fun addWaCardView(root: ViewGroup, waInfoView: WaInfoView, needBottomMargin: Boolean = true) {
        val cardView = SearchWaCardView(itemView.context)
        val view = cardView.buildCardView(waInfoView, needBottomMargin)
        root.addView(view)
    }

    companion object {

        fun newInstance(context: Context, waKeyWordDO: SearchWaKeyWordDO): WaKeyWordCard {
            // Vertical orientation makes the children stack top to bottom; the root fills the
            // parent's width and wraps its height.
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val holder = WaKeyWordCard(root)
            holder.setData(waKeyWordDO)
            return holder
        }
    }
}
