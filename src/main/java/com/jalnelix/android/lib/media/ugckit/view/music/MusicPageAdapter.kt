/*
 * Supplies ViewPager2 with one BizMusicFragment per entry in bizTypes and reuses the instance kept
 * for each position. createFragment copies musicId, selectedMaterial and the click listener into
 * the fragment when the page is built, so these should be set before paging starts.
 */
package com.jalnelix.android.lib.media.ugckit.view.music

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.jalnelix.android.lib.media.materialbox.model.BizType
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial

class MusicPageAdapter(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity) {

    var musicId: String? = null

    var selectedMaterial: MusicMaterial? = null

    var bizTypes: List<BizType> = ArrayList()

    var itemClickListener: MusicPanel.MusicItemClickListener? = null

    /**
     * Keyed by page position, so getFragment returns null for a page that has not been created
     * yet.
     */
    private val fragmentCache = HashMap<Int, BizMusicFragment>()

    fun bindItemClickListener(itemClickListener: MusicPanel.MusicItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return bizTypes.size
    }

    /**
     * Only page 0 gets the selected material: with three biz types and a selection, position 0
     * receives it and positions 1 and 2 do not. bizTypes[position] throws unless position is below
     * bizTypes.size.
     */
    override fun createFragment(position: Int): Fragment {
        var fragment = fragmentCache[position]
        if (fragment == null) {
            fragment = BizMusicFragment()
            fragmentCache[position] = fragment
        }
        if (position == 0 && selectedMaterial != null) {
            fragment.setSelectedMaterial(selectedMaterial!!)
        }
        fragment.setItemClickListener(itemClickListener)
        fragment.setBizTypeId(bizTypes[position].bizTypeId)
        fragment.setMusicId(musicId)
        return fragment
    }

    fun getFragment(position: Int): BizMusicFragment? {
        return fragmentCache[position]
    }
}
