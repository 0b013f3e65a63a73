/*
 * Shows a list of pages, each holding a horizontal inner list of color items. Binding a page
 * builds a new TextColorAdapter and gives it that page's colors, the page name and this adapter's
 * shared click listener. setItemListener must be called before any page is bound, because binding
 * reads the lateinit listener.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.bubble.SpaceItemDecoration

class TextPageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through setItemListener; if a page is bound before that, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemListener: ((ColorItem, pageName: String) -> Unit)

    /**
     * Null counts as zero pages.
     */
    var items: List<TextPageColor>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPageHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates TextPageViewHolder.
        bindPageHolder(holder as TextPageViewHolder, position)
    }

    fun createPageHolder(parent: ViewGroup, viewType: Int): TextPageViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.text_style_text_color_list, parent, false) as FrameLayout
        return TextPageViewHolder(view)
    }

    fun bindPageHolder(holder: TextPageViewHolder, position: Int) {
        items?.let {
            holder.bindColors(it[position].list, position)
        }
    }

    fun setItemListener(itemListener: (ColorItem, pageName: String) -> Unit) {
        this.itemListener = itemListener
    }


    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class TextPageViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val colorList: RecyclerView = item.findViewById(R.id.text_color_list)


        fun bindColors(colors: List<ColorItem>?, position: Int) {
            // When a page's colors are null, the recycled holder keeps whatever adapter it showed
            // before.
            colors?.let {
                val colorAdapter = TextColorAdapter()
                (colorList.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
                this@TextPageAdapter.let {
                    // Recycled holders keep their old decorations, so clearing them first stops
                    // spacing from stacking up on each rebind.
                    while (colorList.itemDecorationCount > 0) colorList.removeItemDecorationAt(0)
                    // Page 0 passes 0 as the first spacing value, while every other page passes
                    // the size_15dp pixel size for both the first and third values.
                    colorList.addItemDecoration(SpaceItemDecoration(
                        if(position == 0) 0 else itemView.resources.getDimensionPixelSize(R.dimen.size_15dp),
                        0,itemView.resources.getDimensionPixelSize(R.dimen.size_15dp)))

                }
                colorAdapter.items = it
                colorAdapter.pageName = items?.get(position)?.name
                colorAdapter.setItemListener(this@TextPageAdapter.itemListener)
                colorList.adapter = colorAdapter
            }
        }
    }

}
