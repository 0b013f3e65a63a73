/*
 * Pages through groups of text colors, one page per group, each showing that group's colors as a
 * horizontal list. Every bind builds a fresh TextColorAdapter for the page and gives it the
 * pager's item listener. It also passes the name of the group at that page's index as the selected
 * value. setItemListener must be called before any page is bound.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.ItemDecoration

class TextColorPagerAdapter : RecyclerView.Adapter<TextColorPagerAdapter.ViewHolder>() {

    var groups: List<TextColorGroup>? = null
    /**
     * lateinit, so binding a page before setItemListener has been called throws when bindColors
     * reads this field.
     */
    private lateinit var itemListener: ((TextColor, String) -> Unit)

    fun setItemListener(listener: (TextColor, String) -> Unit) {
        itemListener = listener
    }

    override fun getItemCount(): Int {
        // A null list shows no pages. Assigning groups does not itself notify the adapter.
        return groups?.size ?: 0
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(p0.context).inflate(R.layout.text_style_text_color_list, p0, false)
        // The cast requires the layout's root view to be a FrameLayout; any other root throws
        // ClassCastException.
        return ViewHolder(view as FrameLayout)
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        groups?.run {
            val group = this[p1]
            p0.bindColors(group.colors, p1)
        }
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val colorList: RecyclerView = item.findViewById<RecyclerView>(R.id.text_color_list)

        /**
         * A null color list leaves the recycled page with whatever adapter and decoration it had
         * before.
         */
        fun bindColors(colors: List<TextColor>?, currentIndex: Int) {
            colors?.run {
                val colorAdapter = TextColorAdapter()
                (colorList.layoutManager as LinearLayoutManager).orientation =
                    LinearLayoutManager.HORIZONTAL
                // The first page has no leading gap
                val leftMargin = if (currentIndex == 0) {
                    0
                } else {
                    itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
                }
                // Recycled holders keep the decorations added on earlier binds, so they are
                // cleared first; without this, the spacing would stack on every rebind.
                while (colorList.itemDecorationCount > 0) {
                    colorList.removeItemDecorationAt(0)
                }
                colorList.addItemDecoration(
                    ItemDecoration(
                        leftMargin,
                        0,
                        itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)
                    )
                )
                colorAdapter.colors = this
                // The value marked as selected is the group's name, looked up again by the page
                // index.
                colorAdapter.selectedColor = groups?.get(currentIndex)?.name
                colorAdapter.setItemListener(itemListener)

                colorList.adapter = colorAdapter
            }
        }

    }
}
