/*
 * Pages BizMusicFragments in a ViewPager2, one per BizType, and keeps each created fragment in a
 * position map that getFragment reads. createFragment copies listener, sceneType and the type's
 * bizTypeId into the fragment, and passes selectedMaterial only to position 0. Set these
 * properties before the pages are created, because later changes reach only fragments created
 * afterwards.
 */
package com.jalnelix.android.lib.media.ugckit.view.music

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnelix.android.lib.media.materialbox.model.BizType
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial
import java.util.ArrayList
import java.util.HashMap

class BizMusicPagerAdapter constructor(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    private val fragments: MutableMap<Int, BizMusicFragment> = HashMap()
    var bizTypes: List<BizType> = ArrayList()
    var listener: MusicPanel.ItemClickListener? = null
    var sceneType: String? = null
    var selectedMaterial: MusicMaterial? = null

    override fun getItemCount(): Int {
        return bizTypes.size
    }

    override fun createFragment(position: Int): Fragment {
        // Reuses the fragment cached for this position, so repeated calls return the same
        // instance.
        var fragment: BizMusicFragment = fragments[position] ?: BizMusicFragment().also {
            fragments[position] = it
        }
        if (position == 0 && selectedMaterial != null) {
            fragment.selectedMaterial = selectedMaterial
        }
        fragment.listener = listener
        fragment.bizTypeId = bizTypes[position].bizTypeId
        fragment.sceneType = sceneType
        return fragment
    }

    fun getFragment(position: Int): BizMusicFragment? {
        return fragments[position]
    }

    fun setItemClickListener(itemClickListener: MusicPanel.ItemClickListener) {
        listener = itemClickListener
    }
}
