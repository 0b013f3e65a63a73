/*
 * Hosts a two-tab editor whose pages come from CropPagerAdapter inside a ViewPager2, with tab
 * titles from getTabTitle and back and done buttons wired to BackClickListener and
 * DoneClickListener. Swiping is disabled, so pages change only through the tabs. The finish and
 * start-activity overrides report to ActivityStore around each navigation.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalnelix.android.lib.media.imagebox.R
import com.vidan.android.navtomain.ActivityStore

/**
 * Tab titles are chosen by these indices, so they label whatever page sits at each position.
 */
const val CROP_PAGE_INDEX = 0
const val BACKGROUND_PAGE_INDEX = 1

class CropEditActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_edit_activity_layot)
        val tabLayout = findViewById<TabLayout>(com.jalnelix.android.lib.media.ugckit.R.id.tabs)
        viewPager = findViewById(R.id.page_content) as ViewPager2
        viewPager.adapter = CropPagerAdapter(this)
        // Swiping is off, but TabLayoutMediator still switches pages when a tab is tapped.
        viewPager.isUserInputEnabled = false
        TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = getTabTitle(position)
            }
        }).attach()

        findViewById<View>(R.id.bubble_back_ll).setOnClickListener(BackClickListener)

        findViewById<View>(R.id.bubble_tv_done).setOnClickListener(DoneClickListener)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        })
    }

    /**
     * Returns "裁剪" (crop) and "背景" (background); any other position gets a null title.
     */
    private fun getTabTitle(position: Int): String? {
        return when(position) {
            CROP_PAGE_INDEX -> "裁剪"
            BACKGROUND_PAGE_INDEX -> "背景"
            else -> null
        }
    }

    override fun finish() {
        // ActivityStore is told before the activity actually finishes.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<Intent>, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ): Boolean {
        // Here ActivityStore is told before the start call, unlike the two overrides above, which
        // record after it.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }


}
