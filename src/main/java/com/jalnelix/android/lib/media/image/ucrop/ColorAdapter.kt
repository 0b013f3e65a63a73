/*
 * Shows a row of colour swatches from an IntArray and reports the tapped colour as a "#RRGGBB"
 * string. updateColors replaces the array and redraws. Each bound cell gets a rounded solid
 * drawable and keeps its hex string in the view tag, which the click listener reads back.
 */
package com.jalnelix.android.lib.media.image.ucrop

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.base.util.ScreenUtils

class ColorAdapter() : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    /**
     * Stays null with the no-arg constructor, so taps are ignored.
     */
    private var onColorClickListener: ((String) -> Unit)? = null

    private var colors: IntArray = IntArray(0)

    constructor(onColorClickListener: (String) -> Unit) : this() {
        this.onColorClickListener = onColorClickListener
    }

    fun updateColors(colors: IntArray) {
        this.colors = colors
        notifyDataSetChanged()
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {

        val imageView = ImageView(parent.context)

        /**
         * Each swatch is a 27dp square ImageView; the colour goes on its background, not its
         * image.
         */
        val len = ScreenUtils.dp2px(parent.context, 27f)

        val layoutParams = ViewGroup.LayoutParams(len, len)

        imageView.layoutParams = layoutParams

        return ColorViewHolder(imageView)
    }

    /**
     * Builds a rounded rectangle filled with a linear gradient across colorList; cornerRadius is
     * taken as pixels.
     */
    private fun createGradientDrawable(
        colorList: IntArray, cornerRadius: Int,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
    ): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = cornerRadius.toFloat()
        gradientDrawable.colors = colorList
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.orientation = orientation
        gradientDrawable.setGradientCenter(0.75f, 0.75f)
        return gradientDrawable
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        if (position < colors.size) {
            val color = colors[position]
            // Passing the same colour twice turns the gradient into a flat fill.
            val colorList = intArrayOf(color, color)
            val gradientDrawable = createGradientDrawable(colorList, 50)
            holder.itemView.background = gradientDrawable
            // Alpha is masked off before formatting, e.g. 0x80FF8800 becomes "#FF8800".
            holder.itemView.tag = String.format("#%06X", 0xFFFFFF and color)
            holder.itemView.setOnClickListener {
                onColorClickListener?.invoke(it.tag as String)
            }
        }
    }

    override fun getItemCount(): Int = colors.size
}
