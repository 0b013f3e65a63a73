/*
 * Shows a row of rounded color swatches from an int array and reports the tapped color as a
 * "#RRGGBB" string. setColors replaces the array and refreshes every item. Each bind paints the
 * swatch background and stores the hex string in the view's tag, which the click handler reads
 * back when the swatch is tapped.
 */
package com.jalnelix.android.lib.media.image.ui.segment

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils

class ColorAdapter() : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    class ColorViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Starts empty, so the list shows nothing until setColors is called.
     */
    private var colors = intArrayOf()

    /**
     * Stays null with the no-arg constructor, so taps then do nothing.
     */
    private var onItemClick: ((String)->Unit)? = null

    constructor(onItemClickListener: (String)->Unit) : this() {
        onItemClick = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val imageView = ImageView(parent.context)
        // Every swatch is the same fixed square of 27dp, converted to pixels.
        val imageSize = ScreenUtils.dp2px(parent.context, 27f)
        imageView.layoutParams = ViewGroup.LayoutParams(imageSize, imageSize)
        return ColorViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        bindColorItem(holder, position)
    }

    fun setColors(colors: IntArray) {
        this.colors = colors
        notifyDataSetChanged()
    }

    /**
     * The radius is in pixels, and the gradient runs left to right unless another orientation is
     * given.
     */
    private fun makeGradient(colors: IntArray, radius: Int, orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius.toFloat()
            setColors(colors)
            gradientType = GradientDrawable.LINEAR_GRADIENT
            this.orientation = orientation
            setGradientCenter(0.75f, 0.75f)
        }
    }

    private fun bindColorItem(holder: ColorViewHolder, position: Int) {
        if (position < colors.size) {
            val color = colors[position]
            // Passing the same color twice makes the gradient a solid fill that still keeps the
            // rounded corners.
            val colors = intArrayOf(color, color)
            holder.itemView.background = makeGradient(colors, 50)
            // Masking drops the alpha byte, so 0xFF336699 becomes 0x336699 and is formatted as
            // "#336699".
            holder.itemView.tag = java.lang.String.format("#%06X", color and 0xFFFFFF)
            // The listener is set again on every bind, and it reads the tag at click time, so a
            // recycled view reports the color it currently shows.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(it.tag as String)
            }
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }
}
