/*
 * Adds horizontal gaps to RecyclerView items: leftMargin before the first item, midMargin before
 * every other item and rightMargin after the last. The gaps default to 15, 9 and 9 dp, read
 * through SdkContext when the decoration is built.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.util.ScreenUtils

/**
 * 自定义RecyclerView Item间距
 */
class EdgeSpacingDecoration(
    private val leftMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 15f),
    private val rightMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 9f),
    private val midMargin: Int = ScreenUtils.dp2px(SdkContext.getContext(), 9f)
) : RecyclerView.ItemDecoration()  {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = layoutParams.viewLayoutPosition
        if (position == 0) {
            outRect.left = leftMargin
        } else {
            outRect.left = midMargin
            outRect.right = 0
        }
        // A single item is both first and last, so it gets both edge margins. With no adapter the
        // test never matches. E.g. three items get 15, 9 and 9 dp before them and 9 dp after the
        // third.
        if (position == parent.adapter?.itemCount?.minus(1)) {
            outRect.right = rightMargin
        }
    }
}
