/*
 * Supplies the pages of a ViewPager2 from a map of positions to fragment factories, all passed the
 * same bundle. With onlyAll set there is only an "all" page; otherwise the pages are all, video
 * and photo at positions 0 to 2.
 */
package com.jalnelix.android.lib.media.choose.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class ChooseFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private lateinit var tabFragmentCreators: Map<Int, () -> Fragment>
    private var arguments: Bundle? = null

    /**
     * Only this constructor fills tabFragmentCreators, so it is the one to call.
     */
    constructor(onlyAll: Boolean, bundle: Bundle?, fragment: Fragment) : this(fragment) {
        arguments = bundle
        tabFragmentCreators = if (onlyAll) {
            mapOf(0 to { AllChooseFragment.newInstance(bundle) })
        } else {
            mapOf(0 to { AllChooseFragment.newInstance(bundle) }, 1 to { VideoChooseFragment.newInstance(bundle) }, 2 to { PhotoChooseFragment.newInstance(bundle) })
        }
    }

    override fun getItemCount() = tabFragmentCreators.size

    /**
     * Each call builds a new fragment; a position missing from the map throws
     * IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int) = tabFragmentCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()

}
