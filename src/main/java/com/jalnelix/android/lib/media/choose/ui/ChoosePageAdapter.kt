/*
 * Supplies a pager with choose pages, building each page fragment on demand from a map of creator
 * lambdas keyed by position.
 */
package com.jalnelix.android.lib.media.choose.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Choose页面适配器
 */
class ChoosePageAdapter : FragmentStateAdapter {

    /**
     * With onlyAll true there is one page at position 0; otherwise there are three pages at 0, 1
     * and 2, each given the same arguments.
     */
    constructor(onlyAll: Boolean, arguments: Bundle?, fragment: Fragment) : this(fragment) {
        this.arguments = arguments
        tabFragmentCreators = if (onlyAll) {
            mapOf(0 to { AllChooseFragment.newInstance(arguments) })
        } else {
            mapOf(
                    0 to { AllChooseFragment.newInstance(arguments) },
                    1 to { VideoChooseFragment.newInstance(arguments) },
                    2 to { PhotoChooseFragment.newInstance(arguments) })
        }
    }

    private var arguments: Bundle? = null

    constructor(fragment: Fragment) : super(fragment)

    /**
     * Keys are page positions; each lambda makes a new fragment on every call.
     */
    private lateinit var tabFragmentCreators: Map<Int, () -> Fragment>

    override fun getItemCount(): Int = tabFragmentCreators.size

    override fun createFragment(position: Int): Fragment {
        // A position with no creator, such as 1 when onlyAll is true, throws.
        return tabFragmentCreators[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }
}
