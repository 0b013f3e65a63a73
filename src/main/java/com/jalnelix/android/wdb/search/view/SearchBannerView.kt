/*
 * Builds an auto-scrolling banner carousel from a SearchBannerViewDO and reports banner exposures
 * and clicks to WDUT. buildBannerView inflates the layout, gives it a BannerAdapter with a
 * virtually unbounded page count, keeps a row of TabLayout dots in step with the page and creates
 * the auto-advance Runnable. The Runnable runs on a main-thread Handler and reposts itself each
 * time. Touching a page removes the pending run, and releasing the touch reposts it.
 * startBannerRun and removeBannerRun do nothing until buildBannerView has set bannerRunnable.
 */
package com.jalnelix.android.wdb.search.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.core.manager.UTPageManager
import com.jalnelix.android.wdb.search.R
import com.jalnelix.android.wdb.search.adapter.holder.item.TargetPositionSmoothScroller
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchBannerViewDO
import com.jalnelix.android.wdb.search.view.rclayout.RCRelativeLayout
import com.qualator.wdimage.imagelib.view.WdImageView

import org.json.JSONException
import org.json.JSONObject

import java.lang.reflect.Field

class SearchBannerView(private val context: Context) {

    /**
     * These pairs are added to every tracking payload after "url", so a "url" key here replaces
     * the banner's jumpUrl.
     */
    var extraParams: MutableMap<String, String>? = null
    var trackArg1 = "itemShopBanner"

    /**
     * With more than one banner, auto-scroll is already scheduled when this returns. A null list
     * counts as one banner, so there are no dots and no auto-scroll.
     */
    fun buildBannerView(topShopBannerView: SearchBannerViewDO, bannerRadius: Float = 9f, heightSize: Float = 123f, topMarginSize:Float = 15f): View {
        val view = LayoutInflater.from(context).inflate(R.layout.wdb_search_banner, null)
        val bannerViewPager2 = view.findViewById<ViewPager2>(R.id.shop_banner)
        val bannerTabLayout = view.findViewById<TabLayout>(R.id.shop_banner_dot)
        val shopCornerLayout = view.findViewById<RCRelativeLayout>(R.id.shop_corner_layout)
        shopCornerLayout.setRadius(ViewUtil.getSize(bannerRadius))
        val bannerBindAdapter = BannerAdapter()
        bannerBindAdapter.bannerList = topShopBannerView.bannerList
        bannerViewPager2.adapter = bannerBindAdapter
        val bannerSize = topShopBannerView.bannerList?.size ?: 1
        bannerTabLayout.tabRippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
        if (bannerSize > 1) {
            for (i in (1..bannerSize)) {
                bannerTabLayout.addTab(bannerTabLayout.newTab())
            }
        } else {
            // 只有一个的时候不显示底部指示器，并关闭越界滚动
            bannerTabLayout.visibility = View.INVISIBLE
            bannerViewPager2.overScrollMode = View.OVER_SCROLL_NEVER
        }
        val sizePadding: Int = ViewUtil.getSize(12f)

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.getSize(heightSize))
        layoutParams.leftMargin = sizePadding
        layoutParams.rightMargin = sizePadding
        layoutParams.topMargin = ViewUtil.getSize(topMarginSize)
        bannerViewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The modulo turns a virtual page back into a dot index: with 3 banners, page 7
                // selects dot 1. The check avoids reselecting a dot the Runnable has already
                // selected.
                val newIndex = position % bannerSize
                if (bannerTabLayout.selectedTabPosition != newIndex) {
                    bannerTabLayout.selectTab(bannerTabLayout.getTabAt(newIndex))
                }
            }
        })
        // The view was inflated with a null root, so only these params apply, and they take effect
        // once it is added to a LinearLayout.
        view.layoutParams = layoutParams

        val layoutManagerHack = getLayoutManager(bannerViewPager2)
        bannerRunnable = object : Runnable {
                override fun run() {
                    if (bannerSize > 1) {
                        // With 3 banners and current page 5, this targets page 6, which is dot 0.
                        val newPosition = bannerViewPager2.currentItem + 1
                        // If reflection gave no layout manager, the page changes through
                        // setCurrentItem with smooth scrolling instead.
                        layoutManagerHack?.let {
                            val scroller: TargetPositionSmoothScroller = TargetPositionSmoothScroller(context)
                            scroller.targetPosition = newPosition
                            it.startSmoothScroll(scroller)
                        } ?: run {
                            bannerViewPager2.setCurrentItem(newPosition, true)
                        }
                        val tabIndex = newPosition % bannerSize
                        bannerTabLayout.selectTab(bannerTabLayout.getTabAt(tabIndex))
                        // Each run schedules the next one, which keeps the loop going.
                        startBannerRun()
                        trackExposureBanner(topShopBannerView.bannerList!![tabIndex])
                    }
                }
        }
        if (bannerSize > 1) {
            startBannerRun()
        }
        topShopBannerView.bannerList?.let {
            // The first banner is reported once at build time, even when it is the only one.
            it.firstOrNull()?.let { first -> trackExposureBanner(first) }
        }
        return view
    }

    private fun getLayoutManager(viewPager: ViewPager2): RecyclerView.LayoutManager? {
        try {
            // ViewPager2 不公开其内部的 RecyclerView，通过反射获取
            val field: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            field.isAccessible = true
            // Any failure, such as a missing field or a failed cast, is printed and gives null.
            val recyclerView = field.get(viewPager) as RecyclerView
            return recyclerView.layoutManager
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    internal fun removeBannerRun() {
        bannerRunnable?.let {
            // removeCallbacks drops every pending post of the Runnable.
            handler.removeCallbacks(it)
        }
    }

    internal fun startBannerRun() {
        bannerRunnable?.let {
            // Each call queues one more run, so two calls with no removeBannerRun between them
            // leave two runs pending.
            handler.postDelayed(it, BANNER_RUN_TIME)
        }
    }

    internal fun trackClickBanner(bannerInfo: SearchBannerViewDO.Banner) {
        val js = JSONObject()
        try {
            js.put("url", bannerInfo.jumpUrl)
            extraParams?.let {
                for (key in it.keys) {
                    js.put(key, it[key])
                }
            }
        } catch (e:JSONException) {
            // The event is still sent, with whatever fields were added before the exception.
            e.printStackTrace()
        }
        WDUT.trackClickEvent(trackArg1, js)
    }

    private fun trackExposureBanner(bannerInfo: SearchBannerViewDO.Banner) {
        val js = JSONObject()
        try {
            js.put("url", bannerInfo.jumpUrl)
            extraParams?.let {
                for (key in it.keys) {
                    js.put(key, it[key])
                }
            }
        } catch (e:JSONException) {
            e.printStackTrace()
        }
        WDUT.trackExposure(js, UTPageManager.getInstance().currentPageName, trackArg1)
    }

    /**
     * It is an inner class, so item touches and clicks can reach this instance's timer and
     * tracking methods.
     */
    inner class BannerAdapter: RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
        var bannerList: List<SearchBannerViewDO.Banner>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val imgV = WdImageView(parent.context)
            imgV.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return BannerViewHolder(imgV)
        }

        override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
            // getItemCount returns 0 for a null list, so nothing is bound in that case. Positions
            // wrap in the same way as dots do.
            val banner = bannerList!![position % bannerList!!.size]
            val view = holder.itemView as WdImageView
            view.load(banner.pic)
            holder.itemView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    Log.i("TAG", " item touch $event")
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            removeBannerRun()
                        }
                        MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                            startBannerRun()
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false
                }
            })

            holder.itemView.setOnClickListener {
                trackClickBanner(banner)
            }
        }

        override fun getItemCount(): Int {
            val itemCount = bannerList?.let {
                if (it.size > 1) {
                    // A huge count lets the pager keep moving forward: 3 banners give
                    // Integer.MAX_VALUE items, one banner gives 1, and an empty list gives 0.
                    Integer.MAX_VALUE
                } else {
                    it.size
                }
            } ?: 0
            return itemCount
        }

        inner class BannerViewHolder(val view: View): RecyclerView.ViewHolder(view)

    }

    companion object {
        const val BANNER_RUN_TIME: Long = 3000
    }

    /**
     * The main looper makes the Runnable move the pager on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var bannerRunnable: Runnable? = null
}
