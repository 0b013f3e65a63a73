/*
 * Supplies a ViewPager2 with one BizPasterFragment per entry in bizTypes and caches each one by
 * position so getFragment can return it later. Each created fragment gets the current listener,
 * the scene type and its own type id, and only position 0 gets the add button.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnelix.android.lib.media.materialbox.model.BizType

class PasterPagerAdapter internal constructor(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity) {

    var itemClickListener: PasterPanel.ItemClickListener? = null
    var sceneType: String? = null
    var bizTypes: MutableList<BizType> = mutableListOf()

    /**
     * Cache keyed by position; the fragment for a position is reused and given the current
     * settings on every createFragment call.
     */
    private var fragments: MutableMap<Int, BizPasterFragment> = HashMap()

    fun setItemClickListenerChecked(itemClickListener: PasterPanel.ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return bizTypes.size
    }

    override fun createFragment(position: Int): Fragment {
        var fragment = fragments[position]
        if (fragment == null) {
            fragment = BizPasterFragment()
            fragments[position] = fragment
        }
        fragment.itemClickListener = this.itemClickListener
        // Throws if position is beyond bizTypes, so bizTypes must not shrink while pages for the
        // removed positions can still be created.
        fragment.bizTypeId = bizTypes[position].bizTypeId
        fragment.sceneType = this.sceneType
        fragment.showAddButton = position == 0
        return fragment
    }

    fun getFragment(pos: Int): BizPasterFragment? {
        return fragments[pos]
    }
}
