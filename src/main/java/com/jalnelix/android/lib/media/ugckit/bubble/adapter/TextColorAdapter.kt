/*
 * Shows color swatches from textColors and passes a tapped swatch, together with sceneType, to the
 * listener from setItemClickListener. Each bind builds a rounded, outlined GradientDrawable from
 * the swatch's color string and sets a new click listener on the row.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.qualator.wdimage.imagelib.view.WdImageView

class TextColorAdapter : RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller must call a notify method
     * afterwards.
     */
    var textColors: List<TextColor>? = null

    private var itemClickListener: ((textColor: TextColor, sceneType: String) -> Unit)? = null

    /**
     * Passed to the click listener with !!, so it must be non-null when a swatch is tapped.
     */
    var sceneType: String? = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_text_color_item, parent, false) as FrameLayout
        return TextColorViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return textColors?.size ?: 0
    }

    override fun onBindViewHolder(holder: TextColorViewHolder, position: Int) {
        textColors?.let { holder.bind(it[position]) }
    }

    fun setItemClickListener(itemListener: (textColor: TextColor, sceneType: String) -> Unit) {
        itemClickListener = itemListener
    }

    inner class TextColorViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val colorView = item.findViewById<WdImageView>(R.id.text_color_item)

        fun bind(textColor: TextColor) {
            // The color string must be in a form Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB, or parsing throws during bind.
            val radius = itemView.resources.getDimensionPixelSize(R.dimen.size_5dp)
            ColorDrawable(Color.parseColor(textColor.color))
            val colorDrawable = GradientDrawable().apply {
                setColor(Color.parseColor(textColor.color))
                // A thin outline in a fixed color frames each swatch.
                setStroke(itemView.resources.getDimensionPixelSize(R.dimen.size_dot_5dp), Color.parseColor("#4DFFFFFF"))
                cornerRadius = radius.toFloat()
            }
            colorView.setImageDrawable(colorDrawable)
            itemView.setOnClickListener {
                itemClickListener?.invoke(textColor, sceneType!!)
            }
        }
    }
}
