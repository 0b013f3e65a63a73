/*
 * Supplies the fragments for a ViewPager2 of media choose tabs. Each page position is looked up as
 * a key in a map of fragment factories, and every factory gets the same argument Bundle.
 */
package com.jalnelix.android.lib.media.choose.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChooseTabAdapter : FragmentStateAdapter {
    private var args: Bundle? = null

    private lateinit var tabFragmentCreators: Map<Int,
            () -> Fragment>

    constructor(fragment: Fragment) : super(fragment)

    constructor(onlyAll: Boolean, arg: Bundle?, fragment: Fragment) : this(fragment) {
        args = arg
        // With onlyAll there is one page, the all-media tab; otherwise there are three pages,
        // keyed 0, 1 and 2.
        tabFragmentCreators = if(onlyAll) {
            mapOf(
                ChooseTabType.TAB_ALL to { AllChooseFragment.newInstance(arg) }
            )
        } else {
            mapOf(
                ChooseTabType.TAB_ALL to { AllChooseFragment.newInstance(arg) },
                ChooseTabType.TAB_VIDEO to { VideoChooseFragment.newInstance(arg) },
                ChooseTabType.TAD_PHOTO to { PhotoChooseFragment.newInstance(arg) }
            )
        }
    }

    override fun getItemCount(): Int {
        return tabFragmentCreators.size
    }

    override fun createFragment(position: Int): Fragment {
        // A position with no key in the map throws. Each call runs the factory again, so it
        // creates a new fragment.
        return tabFragmentCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
