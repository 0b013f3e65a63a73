package com.jalnelix.android.lib.media.ugckit.bubble

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Offsets for a horizontal row: startEdge before the first item, endEdge after the last, and
 * spacing between neighbours.
 */
class BubbleItemDecoration(private val startEdge: Int, private val endEdge: Int, private val spacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = if (position == 0) startEdge else spacing
        outRect.right = if (position == last) endEdge else 0
    }
}
