package com.jalnelix.android.lib.media.ugckit.bubble

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Offsets for a horizontal row: the first item gets firstLeft on its left, every other item
 * spacing, and all items top on top.
 */
class BubbleItemDecoration(private val firstLeft: Int, private val top: Int, private val spacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) firstLeft else spacing
        outRect.top = top
    }
}
