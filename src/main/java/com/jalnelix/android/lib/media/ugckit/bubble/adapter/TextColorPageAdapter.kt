/*
 * Shows text colors as pages, each page holding its own horizontal list of colors. The outer
 * adapter reads `pages`, and every bind builds a new `TextColorAdapter` for the inner list. That
 * inner adapter gets the page's colors, the page name as `sceneType`, and the shared click
 * listener. Setting `pages` does not notify the adapter, and `setItemListener` must be called
 * before the first bind.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.BubbleItemDecoration

class TextColorPageAdapter : RecyclerView.Adapter<TextColorPageAdapter.TextColorPageViewHolder>() {

    var pages: List<TextPageColor>? = null
    /**
     * `lateinit`: `bindPageColors` reads this, so binding any page before `setItemListener` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var itemListener: (TextColor, String) -> Unit

    fun setItemListener(itemListener: (TextColor, String) -> Unit) {
        this.itemListener = itemListener
    }

    override fun getItemCount(): Int {
        return pages?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorPageViewHolder {
        return TextColorPageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.text_style_text_color_list,
                parent,
                false
            ) as FrameLayout
        )
    }

    override fun onBindViewHolder(holder: TextColorPageViewHolder, position: Int) {
        pages?.let {
            holder.bindPageColors(it[position].list, position)
        }
    }

    inner class TextColorPageViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val colorList: RecyclerView = item.findViewById(R.id.text_color_list)

        fun bindPageColors(colors: List<TextColor>?, position: Int) {
            // A page with null colors returns early, so a recycled holder keeps the previous
            // page's inner adapter and decorations.
            colors ?: return
            val adapter = TextColorAdapter()

            (colorList.layoutManager as LinearLayoutManager).apply {
                orientation = RecyclerView.HORIZONTAL
            }
            // Holders are recycled between pages, so old decorations are cleared first; without
            // this, every rebind would stack one more decoration.
            while (colorList.itemDecorationCount > 0) colorList.removeItemDecorationAt(0)
            colorList.addItemDecoration(
                BubbleItemDecoration(
                    if (position == 0) {
                        0
                    } else {
                        itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
                    },
                    0,
                    itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
                )
            )

            adapter.textColors = colors
            adapter.sceneType = pages?.get(position)?.name
            adapter.setItemClickListener(itemListener)
            colorList.adapter = adapter
        }
    }
}
