/*
 * Uses the same edge rules as EdgeSpacingDecoration, but all three gaps default to 15 dp:
 * leftMargin before the first item, midMargin before each later one and rightMargin after the
 * last. The defaults are computed from SdkContext at construction.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.ScreenUtils

/**
 * Spacing around the items of a RecyclerView.
 */
class ItemSpacingDecoration(
    private val leftMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 15f),
    private val rightMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 15f),
    private val midMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 15f)
) : RecyclerView.ItemDecoration()  {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // viewLayoutPosition is the position as of the latest layout, which can lag the adapter
        // while changes are pending.
        val position = layoutParams.viewLayoutPosition
        if (position == 0) {
            outRect.left = leftMargin
        } else {
            outRect.left = midMargin
            outRect.right = 0
        }
        // itemCount minus one marks the last item; e.g. with four items, positions 0..3 each get
        // 15dp on the left and position 3 also gets 15dp on the right.
        if (position == parent.adapter?.itemCount?.minus(1)) {
            outRect.right = rightMargin
        }
    }
}
