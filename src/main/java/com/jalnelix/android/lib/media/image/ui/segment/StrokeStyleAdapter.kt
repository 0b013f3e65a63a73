/*
 * Shows a fixed row of stroke style previews and reports the tapped index to a listener. Both item
 * count and binding read the companion's previewDrawables. updateStyles stores its array in styles
 * and triggers a full refresh. Position 0 holds the reset button image, and positions 1 to 5 hold
 * the preview images. With the no-argument constructor the listener stays null and taps do
 * nothing.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.view.View
import android.view.ViewGroup
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.imagebox.R
import com.qualator.wdimage.imagelib.view.WdImageView

class StrokeStyleAdapter() : androidx.recyclerview.widget.RecyclerView.Adapter<StrokeStyleAdapter.Holder>() {

    private var styles = IntArray(0)

    private var onItemClickListener: ((Int) -> Unit)? = null

    constructor(onItemClickListener: (Int) -> Unit) : this() {
        this.onItemClickListener = onItemClickListener
    }

    fun updateStyles(styleArray: IntArray) {
        styles = styleArray
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Each item is a 50dp square WdImageView with 12dp rounded corners.
        val view = WdImageView(parent.context)
        val pxSize = ScreenUtils.dp2px(parent.context, 50f)
        view.setCornersRadius(ScreenUtils.dp2px(parent.context, 12f))
        view.layoutParams = ViewGroup.LayoutParams(pxSize, pxSize)

        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position < previewDrawables.size) {
            (holder.itemView as WdImageView).run {
                // The first entry is the reset button, set as a plain resource.
                if (position == 0) {
                    setImageResource(previewDrawables[position])
                } else {
                    // Entries after the first go through the view's load call rather than
                    // setImageResource.
                    load(previewDrawables[position])
                }
            }
            holder.itemView.setOnClickListener {
                // The index is captured at bind time. Tapping 0 signals the reset button, and 1 to
                // 5 signal the matching preview.
                onItemClickListener?.invoke(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return previewDrawables.size
    }


    class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Order matters because the click index maps straight into this array, with the reset
         * button first.
         */
        val previewDrawables = intArrayOf(
                R.drawable.segment_stroke_style_reset_btn,
                R.drawable.segment_preview1,
                R.drawable.segment_preview2,
                R.drawable.segment_preview3,
                R.drawable.segment_preview4,
                R.drawable.segment_preview5)
    }
}
