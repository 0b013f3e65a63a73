/*
 * Supplies ViewPager2 with one BizPasterFragment per entry in bizTypes and reuses the instance
 * kept for each position. createFragment pushes the keyword, listener and biz type id into the
 * fragment each time it runs, so set them before pages are built.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnelix.android.lib.media.materialbox.model.BizType

class PasterPageAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    var keyword: String? = null

    var bizTypes : List<BizType> = ArrayList()


    var itemClickListener: PasterPanel.PasterItemClickListener? = null

    /**
     * Keyed by position; getFragment returns null until that page has been created.
     */
    private val fragmentCache = HashMap<Int, BizPasterFragment>()

    fun bindItemClickListener(itemClickListener: PasterPanel.PasterItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return bizTypes.size
    }

    override fun createFragment(position: Int): Fragment {
        var fragment = fragmentCache[position]
        if (fragment == null) {
            fragment = BizPasterFragment()
            fragmentCache[position] = fragment
        }
        fragment.setItemClickListener(itemClickListener)
        fragment.setBizTypeId(bizTypes[position].bizTypeId)
        fragment.setKeyword(keyword)
        // Only position 0 is flagged as the first page; every other position gets false.
        fragment.setFirstPage(position == 0)
        return fragment
    }

    fun getFragment(position: Int) : BizPasterFragment? {
        return fragmentCache[position]
    }
}
