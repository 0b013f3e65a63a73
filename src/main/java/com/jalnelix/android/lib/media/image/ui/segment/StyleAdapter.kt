/*
 * Shows a fixed list of stroke-style thumbnails, a reset button followed by five previews, and
 * reports the tapped position. onCreateViewHolder builds each item as a rounded WdImageView
 * square. The list length and the images both come from the companion drawable array, so the
 * adapter always shows six items.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils
import com.jalnelix.android.lib.media.imagebox.R
import com.qualator.wdimage.imagelib.view.WdImageView

class StyleAdapter() : RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {

    class StyleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * The order matters because taps report these indices. Index 0 is the reset entry, and
         * inserting an entry shifts the positions that callers receive.
         */
        val styleDrawables = intArrayOf(
            R.drawable.segment_stroke_style_reset_btn,
            R.drawable.segment_preview1,
            R.drawable.segment_preview2,
            R.drawable.segment_preview3,
            R.drawable.segment_preview4,
            R.drawable.segment_preview5
        )
    }

    private var styles = intArrayOf()

    /**
     * Stays null with the no-arg constructor, so taps then do nothing.
     */
    private var onItemClick: ((Int)->Unit)? = null

    constructor(onItemClickListener: (Int)->Unit) : this() {
        onItemClick = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        val imageView = WdImageView(parent.context)
        // Items are 50dp squares with 12dp corners, both converted to pixels.
        val imageSize = ScreenUtils.dp2px(parent.context, 50f)
        imageView.setCornersRadius(ScreenUtils.dp2px(parent.context, 12f))
        imageView.layoutParams = ViewGroup.LayoutParams(imageSize, imageSize)
        return StyleViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        bindStyleItem(holder, position)
    }

    fun setStyles(styles: IntArray) {
        this.styles = styles
        notifyDataSetChanged()
    }

    private fun bindStyleItem(holder: StyleViewHolder, position: Int) {
        // The guard uses the same array that getItemCount returns, so it holds for every bound
        // position.
        if (position < styleDrawables.size) {
            val imageView = holder.itemView as WdImageView
            // The first item (reset button) is set directly, previews go through the image loader
            if (position == 0) {
                imageView.setImageResource(styleDrawables[position])
            } else {
                imageView.load(styleDrawables[position])
            }
            // The bound position is captured in the listener, so tapping reports 0 for reset and 1
            // to 5 for the previews. A recycled view gets a new listener when it is bound again.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return styleDrawables.size
    }
}
