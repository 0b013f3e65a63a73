package com.jalnelix.android.lib.media.image.ucrop

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

class CropPagerAdapter(
    fragment: FragmentActivity,
) : FragmentStateAdapter(fragment) {

    var cropPath: String? = null
    var bkgPath: String? = null

    /**
     * These instances back the page count; createFragment builds a new page instance on each call.
     */
    private val pageFragment = UCropPageFragment()
    private val bkgFragment = UCropBkgFragment()

    private val fragments = mapOf(
        PAGE_CROP to pageFragment,
        PAGE_BKG to bkgFragment
    )

    companion object{
        const val PAGE_CROP = 0
        const val PAGE_BKG = 1
    }

    fun setCropPathDirect(path: String?) {
        cropPath = path
    }

    /**
     * Turns off child clipping on the page view, then binds it
     *
     * @param holder the ViewHolder whose view params and content to be setup
     * @param position the position of the element inside the data set
     * @param payloads optional payloads
     */
    override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any?>) = setupPageHolder(holder, position, payloads)

    private fun setupPageHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any?>) {
        (holder.itemView as ViewGroup).apply {
            // With clipping off, the page's children can draw beyond its padding and bounds.
            clipToPadding = false
            clipChildren = false
        }

        super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount() = fragments.size

    /**
     * Only PAGE_CROP and PAGE_BKG are keys, and getItemCount keeps positions within them.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        PAGE_CROP -> UCropPageFragment()
        else -> UCropBkgFragment()
    }

}
