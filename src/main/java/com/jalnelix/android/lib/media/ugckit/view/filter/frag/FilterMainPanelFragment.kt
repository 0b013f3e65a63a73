/*
 * Hosts a two-page filter and effect panel, with a TabLayout bound to a ViewPager2 whose pages are
 * FilterEffectFragment instances from FilterPageAdapter. onCreateView builds the pager, and the
 * tab mediator hands the listener fields and a bundle to each page as its tab is set up, so
 * listeners should be set before the view is created. The fragment arguments then go through
 * applyArguments. It picks the page from filter_id and effect_id, writes material_type into the
 * bundle, and either switches page or pushes the bundle straight to the page already shown.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterEffectFragment

class FilterMainPanelFragment : Fragment() {
    lateinit var binding: View
    var tabLayout: TabLayout? = null
    private var viewPager2: ViewPager2? = null
    var pageAdapter: FilterPageAdapter? = null
    var tapListener: TapListener? = null
    var effectCallback: EffectListener? = null
    var applyAllCallback: ApplyAllListener? = null
    var selectedMaterial: String? = null
    /**
     * Starts empty and is replaced by the arguments bundle during tab setup and in applyArguments;
     * the page callback writes material_type into whichever bundle it holds at that moment.
     */
    var extras: Bundle = Bundle()

    fun setEffectListener(listener: EffectListener?) {
        effectCallback = listener
    }

    fun setApplyAllListener(listener: ApplyAllListener?) {
        applyAllCallback = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        val context = activity
        val inflater = LayoutInflater.from(context)
        binding = inflater.inflate(R.layout.filter_fragment_layout, container, false)

        tabLayout = binding.findViewById(R.id.tabs)
        // Swiping is off, so the page changes only through tab taps or the setCurrentItem call in
        // applyArguments.
        val viewPager = binding.findViewById<ViewPager2>(R.id.bubble_fragment_page).apply {
            pageAdapter = FilterPageAdapter(this@FilterMainPanelFragment).also { adapter = it }
            isUserInputEnabled = false
        }

        // The listener values handed to each page are the ones set when attach runs this block.
        TabLayoutMediator(tabLayout!!, viewPager) { tab, position ->
            fragmentAt(position)?.setApplyListener(effectCallback)
            fragmentAt(position)?.setTapUpListener(tapListener)
            fragmentAt(position)?.setApplyToAllListener(applyAllCallback)
            val extras = requireArguments()
            // Page 0 gets material_type "1" and any later page gets "4"; the page callback and
            // applyArguments use the same rule.
            val label = if (position > 0) "4" else "1"
            extras.putString("material_type", label)
            this.extras = extras
            fragmentAt(position)?.applyArguments(extras)
            (viewPager.adapter as FilterPageAdapter).updateKey(selectedMaterial)
            tab.text = titleAt(position)
        }.attach()

        viewPager2 = viewPager
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Relabels the shared extras for the selected page and delivers them, which is how a
            // setCurrentItem from applyArguments reaches its target page.
            override fun onPageSelected(position: Int) {
                val label = if (viewPager.currentItem > 0) "4" else "1"
                extras.putString("material_type", label)
                fragmentAt(position)?.applyArguments(extras)
            }
        })
        // Runs only after viewPager2 is assigned, because applyArguments dereferences it with !!.
        val ext = requireArguments()
        applyArguments(ext)

        return binding
    }

    private fun fragmentAt(position: Int): FilterEffectFragment? {
        return pageAdapter?.findFragment(position)
    }

    fun applyArguments(extras: Bundle) {
        try {
            // If this is called before onCreateView, the !! throws and the catch below ends the
            // call with no effect.
            var current = viewPager2!!.currentItem
            // An effect id without a filter id opens the effect page, a filter id opens the filter page
            if (extras.getLong("filter_id", -1) == -1L && extras.getLong("effect_id", -1) > -1L) {
                current = 1
            } else if (extras.getLong("filter_id", -1) > -1L) {
                current = 0
            }
            // For example, an absent filter_id with effect_id 5 selects page 1 and label "4"; if
            // both ids are absent, the current page is kept.
            val label = if (current > 0) "4" else "1"
            extras.putString("material_type", label)
            this.extras = extras
            if (viewPager2 != null) {
                // On a page switch, delivery is left to onPageSelected. Only when the pager is
                // already on the target page are the extras pushed directly, and only then does a
                // filter_scene_type of 7 hide the tabs and their divider.
                if (viewPager2!!.currentItem != current) {
                    viewPager2?.setCurrentItem(current)
                } else {
                    fragmentAt(current)?.applyArguments(extras)
                    if (extras.getInt("filter_scene_type") == 7) {
                        val line = binding.findViewById<View?>(R.id.tabs_box_line)
                        line?.visibility = View.GONE
                        tabLayout?.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Gives fixed titles for positions 0 and 1 and no title for any other position.
     */
    private fun titleAt(position: Int): String? = when (position) {
        0 -> "滤镜"
        1 -> "特效"
        else -> null
    }

    /**
     * Forwarded unchanged to each page by the tab mediator.
     */
    interface EffectListener {
        fun applyFilter(params: FilterApplyParams)

        fun applyEffect(params: FilterApplyParams)
    }

    interface ApplyAllListener {
        fun onApplyToAll(materialType: String, isEffect: Boolean)
    }

    interface TapListener {
        fun onSingleTapUp()
    }
}
