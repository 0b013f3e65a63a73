/*
 * Shows a row of 27dp swatches for an int array of colors and reports taps as hex strings.
 * updateColors replaces the array and rebinds every item. Each bind paints the swatch and stores
 * its hex code in the view tag, and the click listener reads the code back from that tag. Built
 * with the no-argument constructor, the callback stays null and taps do nothing.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils

/**
 *  Adapter for solid color swatches; a click reports the color as "#RRGGBB".
 */
class ColorPaletteAdapter() :
    RecyclerView.Adapter<ColorPaletteAdapter.ColorHolder>() {

    /**
     * Empty until updateColors runs, so the list shows no items at first.
     */
    private var colors: IntArray = IntArray(0)
    private var onColorClick: ((String) -> Unit)? = null

    constructor(onItemClickListener: (String) -> Unit) : this() {
        onColorClick = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        val view = ImageView(parent.context)
        val size = ScreenUtils.dp2px(parent.context, 27F)

        view.apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
        }
        return ColorHolder(view)
    }

    fun updateColors(colors: IntArray) {
        this.colors = colors
        notifyDataSetChanged()
    }

    /**
     * Builds a rounded rectangle that fills with a left-to-right linear gradient through the given
     * colors.
     */
    private fun createSwatchDrawable(
        colors: IntArray,
        cornerRadius: Int,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setCornerRadius(cornerRadius.toFloat())
            setColors(colors)
            gradientType = GradientDrawable.LINEAR_GRADIENT
            setOrientation(orientation)
            setGradientCenter(0.75F, 0.75F)
        }
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        // Guards against a position left over from a longer array after the colors were swapped.
        if (position < colors.size) {
            val color = colors[position]
            // Both gradient stops use the same color, so the swatch is a flat fill.
            val colors = IntArray(2) { color }
            holder.itemView.background = createSwatchDrawable(colors, 50)
            // The mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000".
            holder.itemView.tag = String.format("#%06X", 0xFFFFFF and color)
            holder.itemView.setOnClickListener {
                onColorClick?.invoke(it.tag as String)
            }
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    class ColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
