/*
 * Gives a ViewPager2 two fixed pages, a page fragment at 0 and a background fragment at 1, each
 * created once with the adapter. onBindViewHolder turns off clipping on each page container before
 * the default binding, so page content can draw past the container bounds. selectedId and
 * selectedPath only hold values for callers.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

class EditTabAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

    companion object {
        const val PAGE_POSITION = 0
        const val BKG_POSITION = 1
    }

    private val pageFragment = UCropPageFragment()
    private val bkgFragment = UCropBkgFragment()
    private val fragments: Map<Int, Fragment> = mapOf(
        PAGE_POSITION to pageFragment,
        BKG_POSITION to bkgFragment
    )

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder.itemView.run {
            (this as ViewGroup).let {
                clipToPadding = false
                clipChildren = false
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        // Returns the same instance on every call, and any position other than 0 or 1 throws a
        // NullPointerException.
        return fragments[position]!!
    }

    var selectedId: String? = null
    var selectedPath:String? = null
    fun updateSelectedId(id: String?) {
        selectedId = id
    }
}
