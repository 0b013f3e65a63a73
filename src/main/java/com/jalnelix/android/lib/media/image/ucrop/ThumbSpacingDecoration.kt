/*
 * Sets horizontal item offsets: 15dp before the first item, 9dp before each later item and 9dp
 * after the last.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.ScreenUtils

class ThumbSpacingDecoration(
    private val leftMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 15f),
    private val rightMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 9f),
    private val midMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 9f)
) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Uses the layout position, so offsets follow where the view is placed in the current
        // layout.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        if (position == 0)
            outRect.left = leftMargin
        else {
            outRect.left = midMargin
            outRect.right = 0
        }

        // Without an adapter the right side is null, so the check fails. With 4 items, position 3
        // gets 9dp on the right, and a single item gets both 15dp on the left and 9dp on the
        // right.
        if (position == parent.adapter?.itemCount?.minus(1))
            outRect.right = rightMargin
    }
}
