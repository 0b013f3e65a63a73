/*
 * Shows one 27dp square swatch per color int, each painted by a rounded linear gradient drawable
 * whose two stops are the same color, so it fills solid. Binding stores the color as a "#RRGGBB"
 * string in the view tag, and a click hands that string to the listener. updateColors replaces the
 * whole array and rebinds every swatch.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils

class BkgColorAdapter : RecyclerView.Adapter<BkgColorAdapter.Holder>() {
    private var colors = intArrayOf()
    /**
     * Receives the hex color string without alpha.
     */
    private var clickListener: ((String) -> Unit)? = null

    constructor(onItemClickListener: (String) -> Unit) : this() {
        this.clickListener = onItemClickListener
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindItem(holder = holder, position = position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    fun updateColors(colors: IntArray) {
        this.colors = colors
        notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int) =
        Holder(
            ImageView(parent.context).apply {
                val size = ScreenUtils.dp2px(parent.context, 27f)
                layoutParams = ViewGroup.LayoutParams(size, size)
            })

    /**
     * Builds a rectangular linear gradient; the int corner radius is used as a pixel value.
     */
    private fun createGradient(
        colors: IntArray, cornerRadius: Int,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
    ) =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            this.cornerRadius = cornerRadius.toFloat()
            this.colors = colors
            gradientType = GradientDrawable.LINEAR_GRADIENT
            this.orientation = orientation
            setGradientCenter(0.75f,0.75f)
        }

    fun bindItem(holder: Holder, position: Int) {

        if (position < colors.size) {
            val colorInt = colors[position]

            holder.itemView.background =
                createGradient(intArrayOf(colorInt, colorInt), 50)

            // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads the result, e.g.
            // 0xFF0000FF becomes "#0000FF".
            val colorValue = String.format("#%06X", 0xFFFFFF and colorInt)
            holder.itemView.tag = colorValue

            holder.itemView.setOnClickListener {
                // Reads the tag set at bind time, so the listener always gets the string for this
                // view's current color.
                clickListener?.invoke(it.tag as String)
            }
        }


    }
}
