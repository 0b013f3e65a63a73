/*
 * Supplies the two pages of a ViewPager2 bubble editor, a flower-text page and a text-style page.
 * The page count comes from a fixed map of two fragment instances, while createFragment builds a
 * fresh page on each call and passes the current style to the flower page. applyStyle therefore
 * has to run before the flower page is created for that style to reach it.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

class BubblePageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    companion object {
        /**
         * Page positions; createFragment treats any position other than TYPE_FLOWER as the
         * text-style page.
         */
        const val TYPE_FLOWER = 0
        const val TYPE_TEXT_STYLE = 1
    }

    /**
     * These instances back the page count; createFragment builds a new page instance on each
     * call.
     */
    private val flowerFragment = FlowerBubbleFragment()
    private val textStyleFragment = TextStyleFragment()
    var style: String? = null
    var category: String? = null

    private val fragments: Map<Int, Fragment> = mapOf(TYPE_FLOWER to flowerFragment,
            TYPE_TEXT_STYLE to textStyleFragment)

    override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>
    ) {
        // With clipping turned off, page content can draw into the container's padding and past
        // child bounds.
        with(holder.itemView as ViewGroup) {
            this.clipToPadding = false
            this.clipChildren = false
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Always two, one for each map entry, whatever style or category hold.
     */
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = when (position) {
        TYPE_FLOWER -> FlowerBubbleFragment().apply {
            this.setSceneType(style)
        }
        else -> TextStyleFragment()
    }

    fun applyStyle(style: String?) {
        this.style = style
    }
}
