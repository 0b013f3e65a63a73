/*
 * Supplies a ViewPager2 with two fixed pages, a page fragment at PAGE_TAB and a background
 * fragment at BKG_TAB, both created once with the adapter and returned by position. Each bind
 * turns off clipping on the page container before the base FragmentStateAdapter attaches the
 * fragment.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

class CropEditPageAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

    companion object {
        const val PAGE_TAB = 0
        const val BKG_TAB = 1
    }

    private val pageFragment = UCropPageFragment()

    private val bkgFragment = UCropBkgFragment()

    /**
     * The item count is this map's size, so positions are 0 and 1 and the lookup in createFragment
     * finds an entry for each.
     */
    private val fragments: Map<Int, Fragment> = mapOf(PAGE_TAB to pageFragment, BKG_TAB to bkgFragment)

    var pageName : String? = null


    override fun createFragment(position: Int): Fragment {
        return fragments[position]!!
    }

    override fun getItemCount() = fragments.size

    fun updatePageName(name: String?) {
        pageName = name
    }

    var bkgName : String? = null

    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any?>) {
        bindItem(holder = holder, position = position, payloads = payloads)
    }

    fun bindItem(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any?>) {
        (holder.itemView as ViewGroup).apply {
            //设置父容器的mClipToPadding和mClipChildren
            clipToPadding = false
            clipChildren = false
        }
        // The base implementation does the actual fragment binding after the container is set up.
        super.onBindViewHolder(holder, position, payloads)
    }


}
