/*
 * Supplies the panel's two pages from a fixed map of FilterEffectFragment instances at positions 0
 * and 1. findFragment prefers the instance the pager has actually added and falls back to the map
 * entry until then.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter.frag

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterEffectFragment

class FilterPageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val hostFragment: Fragment = fragment
    var key: String? = null
    var label: String? = null
    private val filterFragment: FilterEffectFragment = FilterEffectFragment()
    private val effectFragment: FilterEffectFragment = FilterEffectFragment()
    /**
     * Item count comes from this map, so it is 2, and a position outside 0..1 makes the !! lookups
     * throw.
     */
    private val fragmentsByPosition: Map<Int, FilterEffectFragment> = mapOf(
        0 to filterFragment,
        1 to effectFragment
    )

    override fun getItemCount(): Int {
        return fragmentsByPosition.size
    }

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val group = holder.itemView as ViewGroup
        // Turns off clipping so page content can draw beyond the container's padding and bounds.
        group.clipToPadding = false
        group.clipChildren = false
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentsByPosition[position]!!
    }

    fun findFragment(position: Int): FilterEffectFragment {
        // FragmentStateAdapter tags the fragments it adds as "f" plus the item id, which by
        // default equals the position, so the effect page is "f1".
        return hostFragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}") as? FilterEffectFragment
            ?: fragmentsByPosition[position]!!
    }

    fun updateKey(selectedMaterial: String?) {
        key = selectedMaterial
    }

}
