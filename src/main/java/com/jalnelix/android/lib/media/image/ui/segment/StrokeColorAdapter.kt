/*
 * Shows a row of clickable color swatches built from an int array of ARGB colors. updateColors
 * replaces the array and redraws every item. Each bound item gets a rounded solid background and a
 * tag holding its color as a "#RRGGBB" string. A click hands that string to the listener given to
 * the secondary constructor. With the no-argument constructor the listener stays null and clicks
 * do nothing.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnelix.android.lib.media.base.util.ScreenUtils

class StrokeColorAdapter() : androidx.recyclerview.widget.RecyclerView.Adapter<StrokeColorAdapter.Holder>() {

    private var colors = IntArray(0)

    private var onItemClickListener: ((String) -> Unit)? = null

    constructor(onItemClickListener: (String) -> Unit) : this() {
        this.onItemClickListener = onItemClickListener
    }

    fun updateColors(colors: IntArray) {
        this.colors = colors
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = ImageView(parent.context)
        // Each swatch is a square, 27dp converted to pixels.
        val dp2px = ScreenUtils.dp2px(parent.context, 27f)
        view.layoutParams = ViewGroup.LayoutParams(dp2px, dp2px)

        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position < colors.size) {
            val color = colors[position]
            // Both gradient stops are the same color, so the drawable paints one flat color.
            val colorArray = intArrayOf(color, color)
            // 50 goes to the corner radius as raw pixels, not dp.
            holder.itemView.background = createGradientDrawable(colorArray, 50)
            // Masking drops the alpha byte, so 0x80FF0000 becomes "#FF0000". %06X pads to six
            // digits, so 0xFF0000FF gives "#0000FF".
            holder.itemView.tag = String.format("#%06X", 0xFFFFFF and color)
            holder.itemView.setOnClickListener {
                // The tag is read when the click happens, so a recycled view reports the color
                // from its latest bind.
                onItemClickListener?.invoke(it.tag as String)
            }
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    private fun createGradientDrawable(colorArray: IntArray, cornerRadius: Int,
                                       orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = cornerRadius / 1f
        gradientDrawable.colors = colorArray
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.orientation = orientation
        gradientDrawable.setGradientCenter(0.75f, 0.75f)
        return gradientDrawable
    }

    class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
}
