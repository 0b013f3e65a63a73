/*
 * Hosts the bubble editing panel, a tab strip over a two-page ViewPager2 with swiping turned off,
 * so pages change only through tabs or through selection updates. It shares BubbleEditViewModel
 * with its activity. Back and done clicks pass their view to it, and each page selection stores
 * the index in editIndex and logs a tracker event. A selected material moves the pager to the
 * flower page when its position is zero or more, and otherwise to the text-style page. pager is
 * assigned in onCreateView before the observer is registered.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.SelectedBubbleMaterial
import melrelor.util4.UtTracker

class NewBubbleFragment : Fragment() {
    /**
     * Scoped to the activity, so other fragments in the same activity get this same instance.
     */
    val viewModel: BubbleEditViewModel by activityViewModels()

    var style: String? = null
    var category: String? = null

    private var pager: ViewPager2? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val mView = LayoutInflater.from(activity).inflate(R.layout.bubble_fragment_layout, container, false)
        val tabLayout: TabLayout = mView.findViewById(R.id.tabs)
        val viewPager: ViewPager2 = mView.findViewById(R.id.bubble_fragment_page)
        // Built with this fragment, so its pages are child fragments tied to this fragment's
        // lifecycle.
        viewPager.adapter = BubblePageAdapter(this)
        viewPager.isUserInputEnabled = false
        // The lambda runs for each tab as it is configured. Each run copies this fragment's
        // current style into the adapter, which then passes it to flower pages it creates later.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            (viewPager.adapter as BubblePageAdapter).apply {
                applyStyle(style)
            }
            tab.text = getTabTitle(position)
        }.attach()
        pager = viewPager
        with(mView) {
            findViewById<View>(R.id.bubble_back_ll).setOnClickListener {
                viewModel.setView(it)
            }
            findViewById<View>(R.id.bubble_tv_done).setOnClickListener {
                viewModel.setView(it)
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.editIndex = position
                hashMapOf<String, Any>().apply {
                    // Only positions 0 and 1 have titles, so the non-null assertion would throw
                    // for any other position.
                    this["curPage"] = getTabTitle(position)!!
                }.also {
                    UtTracker.trackEvent(viewModel.page, "textPage", it)
                }
            }
        })
        observeViewModel()
        return mView
    }

    private fun observeViewModel() {
        // Bound to the view's lifecycle, so updates stop when the view is destroyed; pager is
        // still null-checked when updates arrive.
        viewModel.selectedMaterialLiveData.observe(
                viewLifecycleOwner,
                Observer { onSelectionChanged(it) })
    }

    private fun onSelectionChanged(selectedMaterial: SelectedBubbleMaterial) {
        // A selection without a material is ignored and the current page stays.
        selectedMaterial.bubbleMaterial ?: return
        // For example, position 3 shows the flower page, while -1 shows the text-style page.
        if (selectedMaterial.position >= 0) {
            pager?.setCurrentItem(BubblePageAdapter.TYPE_FLOWER, true)
        } else {
            pager?.setCurrentItem(BubblePageAdapter.TYPE_TEXT_STYLE, true)
        }
    }

    /**
     * Only stores the value; it reaches the adapter the next time the mediator configures a tab.
     */
    fun applyStyle(st: String) {
        this.style = st
    }

    /**
     * Returns null for any position past the two tabs.
     */
    private fun getTabTitle(position: Int) =
            when (position) {
                0 -> "花字"
                1 -> "样式"
                else -> null
            }
}
