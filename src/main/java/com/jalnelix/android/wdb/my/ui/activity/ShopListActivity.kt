/*
 * Shows two followed-list tabs in a pager whose tab strip replaces the title bar's middle view,
 * with a right-side text entry that opens the collect shop tab page. onCreate sets the layout,
 * reads sourceType and subTab from arrayParams, then builds the adapter and tabs; the tab setup
 * reads sourceType, so parsing has to come first. Tab selection, from a tap or a page change,
 * restyles the custom tab views, updates sourceType and reports the selected tab name to
 * analytics. onResume ensures a filterType page property, and the launch and finish overrides
 * report to ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.fenvolin.nav.Nav
import com.fenvolin.qualator.buyer.util.LogUtil
import com.jalnelix.android.lib.components.navigation.WDBTitleBar
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.common.base.DefaultActivity
import com.jalnelix.android.wdb.business.tool.FontUtils
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager
import com.jalnelix.android.wdb.my.R
import com.jalnelix.android.wdb.my.thor.model.collect.TabBean
import com.jalnelix.android.wdb.my.ui.adapter.CollectTabPagerAdapter
import com.vidan.android.navtomain.ActivityStore

class ShopListActivity : DefaultActivity(), View.OnClickListener {
    companion object {
        const val TAB_COLLECT_USER = "0"
        const val TAB_COLLECT_SHOP = "1"
    }


    /**
     * Passed to the pager adapter at construction; set from the subTab parameter, default 0.
     */
    private var subTabIndex = 0

    var pagerAdapter: CollectTabPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wdb_my_shop_list_activity)
        parseIntentParams()
        setupViews()
    }

    private fun parseIntentParams() {
        // Each key is read only when present; a present key with a null value gives 0, and a
        // non-numeric value makes toInt throw.
        if (intent != null && arrayParams != null && arrayParams.containsKey("sourceType")) {
            val sourceTypeStr = arrayParams["sourceType"] as String?
            sourceType = sourceTypeStr?.toInt() ?: 0
        }

        if (intent != null && arrayParams != null && arrayParams.containsKey("subTab")) {
            val subTabStr = arrayParams["subTab"] as String?
            subTabIndex = subTabStr?.toInt() ?: 0
        }
    }


    private fun setupViews() {
        WDBStatusBarUtils.setColor(this, Color.parseColor("#f8f8f8"))
        val items = ArrayList<TabBean>()
        items.add(TabBean("关注的人", TAB_COLLECT_USER, 0))
        items.add(TabBean("关注的店", TAB_COLLECT_SHOP, 1))

        // The adapter has to be attached before setupTabLayout, because setupWithViewPager builds
        // its tabs from the adapter's pages and the loop there fetches them by index.
        pagerAdapter = CollectTabPagerAdapter(supportFragmentManager, subTabIndex)
        pagerAdapter!!.setTabs(items)
        val viewPager: ForbidSlideViewPager = findViewById(R.id.viewpager)
        viewPager.setAdapter(pagerAdapter)
        val titleBar: WDBTitleBar = findViewById(R.id.titleBar)
        val leftBackView: View = titleBar.leftBackView
        // Back goes through the overridden finish, so ActivityStore.detectAppTask runs on this
        // path too.
        leftBackView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val tabTextView = TextView(this)
        tabTextView.text = "店集"
        titleBar.addRightView(tabTextView)
        // Opens the collect_shop_tab page and reports collect_group_all with clickType 0.
        tabTextView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Nav.from(this@ShopListActivity).toUri("weidianbuyer://wdb/collect_shop_tab")

                val properties = HashMap<String, Any>(1)
                properties["clickType"] = 0
                WDUT.trackClickEvent("collect_group_all", properties)

            }
        })
        setupTabLayout(items)
    }

    /**
     * Default 1 unless the sourceType parameter overrides it; it chooses the page first shown and
     * the tab whose indicator starts visible, and is rewritten with the bean's position on each
     * tab selection.
     */
    private var sourceType = 1
    private fun setupTabLayout(items: List<TabBean>) {
        val tabLayout = TabLayout(this)
        // Linking with the pager creates one tab per adapter page and keeps tab and page selection
        // in step, so page swipes, setCurrentItem calls and tab taps all reach the listener below.
        tabLayout.setupWithViewPager(findViewById<ForbidSlideViewPager>(R.id.viewpager), true)
        tabLayout?.setSelectedTabIndicatorHeight(0)
        tabLayout?.setTabMode(TabLayout.MODE_FIXED)
        tabLayout?.setTabGravity(TabLayout.GRAVITY_CENTER)
        for (i in items.indices) {
            val item = items.get(i)
            // The tag holds the TabBean that updateTabStyle and onTabSelected require; a null tab
            // from getTabAt is skipped.
            tabLayout!!.getTabAt(i)?.setCustomView(createTabView(i, item))
            tabLayout.getTabAt(i)?.setTag(item)
        }
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabStyle(tab, true)
                var tabUserShop = ""
                if (tab.tag != null && tab.tag is TabBean) {
                    val bean = tab.tag as TabBean
                    // Throws if the bean has no name; otherwise the name goes into both the page
                    // properties and a tabUserShop click event. A tag that is not a TabBean
                    // reports an empty name.
                    tabUserShop = bean.name!!
                    sourceType = bean.position
                }
                val pageProperties = HashMap<String, String>(1)
                pageProperties["tabUserShop"] = tabUserShop
                LogUtil.getLogger().d("onTabSelected->" + tab.tag + ":" + tabUserShop)
                WDUT.appendPageProperty(this@ShopListActivity, pageProperties)
                val properties = HashMap<String, Any>(1)
                properties["tabUserShop"] = tabUserShop
                WDUT.trackClickEvent("tabUserShop", properties)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabStyle(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // The four parent constraints center the tab strip inside the title bar's middle slot.
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        tabLayout?.setLayoutParams(layoutParams)
        findViewById<WDBTitleBar>(R.id.titleBar).replaceMiddleView(tabLayout)

        val viewPager: ForbidSlideViewPager = findViewById(R.id.viewpager)
        // With the default sourceType 1 this moves from page 0 to page 1, firing onTabSelected and
        // onTabUnselected to restyle both tabs; with 0 the pager is already on that page, no
        // selection event fires, and the styles from createTabView remain.
        viewPager.setCurrentItem(sourceType)
    }

    private fun updateTabStyle(tab: TabLayout.Tab, isSelect: Boolean) {
        // Tabs without a tag or custom view are left unstyled.
        if (tab.tag == null || tab.customView == null) {
            return
        }
        val layout: View = tab.customView!!
        val tv_title = layout.findViewById<TextView>(R.id.tab_item_title)
        val imageView = layout.findViewById<ImageView>(R.id.tab_icon)
        val tv_indicator = layout.findViewById<View>(R.id.tab_item_indicator)
        if (isSelect) {
            tv_title.setTextColor(resources.getColor(R.color.wdb_my_gray00))
            tv_title.setTypeface(FontUtils.getBoldFontTypeFace())
            tv_indicator.setVisibility(View.VISIBLE)
        } else {
            tv_title.setTextColor(resources.getColor(R.color.wdb_my_gray05))
            tv_title.setTypeface(FontUtils.getNormalFontTypeFace())
            tv_indicator.setVisibility(View.INVISIBLE)
        }
    }


    private fun createTabView(position: Int, tabBean: TabBean?): View {
        val layout = LayoutInflater.from(this).inflate(R.layout.wdb_my_tab_item, null)
        val imageView = layout.findViewById<ImageView>(R.id.tab_icon)
        val tv_indicator = layout.findViewById<View>(R.id.tab_item_indicator)
        val tv_title = layout.findViewById<TextView>(R.id.tab_item_title)
        // The indicator starts visible for the tab at sourceType, while the bold title starts on
        // position 0 regardless of sourceType.
        if (position == sourceType) {
            tv_indicator.setVisibility(View.VISIBLE)
        } else {
            tv_indicator.setVisibility(View.INVISIBLE)
        }
        imageView.setVisibility(View.GONE)
        tv_title.setText(tabBean!!.name)
        if (position == 0) {
            tv_title.setTextColor(resources.getColor(R.color.wdb_my_gray00))
            tv_title.setTypeface(FontUtils.getBoldFontTypeFace())
            tv_title.textSize = 16f
        } else {
            tv_title.setTextColor(resources.getColor(R.color.wdb_my_gray05))
            tv_title.setTypeface(FontUtils.getNormalFontTypeFace())
            tv_title.textSize = 16f
        }
        // Tapping the custom view switches the pager page, which selects the tab through the pager
        // link.
        layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val viewPager: ForbidSlideViewPager = findViewById(R.id.viewpager)
                viewPager.setCurrentItem(position)
            }
        })
        return layout
    }

    override fun onClick(v: View?) {
    }




    override fun onResume() {
        super.onResume()
        val currentPageObject = WDUT.getCurrentPageObject()
        var flag = false
        // filterType "0" is added only when a current page object exists and does not already
        // carry filterType, so a value set elsewhere is kept.
        if (currentPageObject != null) {
            if (currentPageObject.properties != null
                && currentPageObject.properties.containsKey("filterType")
            ) {
                flag = true
            }
        }
        if (currentPageObject != null && !flag) {
            val properties = HashMap<String, String>(1)
            properties["filterType"] = "0"
            WDUT.appendPageProperty(this, properties)
        }
    }

    private fun setTabNamePageProperty(tabName: String) {
        val properties = HashMap<String, String>(1)
        properties["tabName"] = tabName
        WDUT.appendPageProperty(this, properties)
    }

    override fun startActivities(intents: Array<Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Each launch path records the launch with ActivityStore; startActivityIfNeeded records
        // before delegating, the others after.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

    override fun finish() {
        // Runs before the activity is actually finished.
        ActivityStore.detectAppTask(this)
        super.finish()
    }
}
