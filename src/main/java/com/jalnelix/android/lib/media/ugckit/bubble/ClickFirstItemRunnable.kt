/*
 * Taps the first fully visible cell of the fragment's bubble grid, as if the user had clicked it.
 */
package com.jalnelix.android.lib.media.ugckit.bubble

import androidx.recyclerview.widget.StaggeredGridLayoutManager

internal class ClickFirstItemRunnable(val fragment: FlowerBubbleFragment, private val position: Int?) : Runnable {

    override fun run() {
        val manager = fragment.bubbleGrid?.layoutManager as StaggeredGridLayoutManager
        // One entry per span; index 0 is the first span's position.
        val firstPositions = manager.findFirstCompletelyVisibleItemPositions(null)
        try {
            fragment.bubbleGrid?.findViewHolderForAdapterPosition(firstPositions[0])?.itemView?.performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
