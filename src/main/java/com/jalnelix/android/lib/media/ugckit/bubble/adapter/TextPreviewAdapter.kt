/*
 * Shows text style previews as images and reports a clicked preview to the listener. The list is
 * held as a plain field, so whoever sets it must also notify the adapter.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R

class TextPreviewAdapter : RecyclerView.Adapter<TextPreviewAdapter.ViewHolder>() {
    /**
     * A null list shows no items. Assigning a new list does not notify the adapter.
     */
    var previews: List<TextStylePreview>? = null

    /**
     * While null, clicks on previews are ignored.
     */
    private var itemListener: ((TextStylePreview) -> Unit)? = null

    fun setItemListener(listener: (TextStylePreview) -> Unit) {
        itemListener = listener
    }

    override fun getItemCount(): Int {
        return previews?.size ?: 0
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view = LayoutInflater.from(p0.context)
            .inflate(R.layout.layout_text_style_preview_item, p0, false)

        return ViewHolder(view as FrameLayout)
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        previews?.run {
            // A position past the end of the list skips the bind, and the row keeps its previous
            // content.
            if (p1 < this.size) {
                val stylePreview = this[p1]
                p0.bind(stylePreview)
            }
        }
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val previewImage: ImageView = item.findViewById(R.id.text_style_preview)

        fun bind(stylePreview: TextStylePreview) {
            previewImage.setImageResource(stylePreview.imageRes)
            // The click listener is set again on every bind and captures the current preview, so a
            // recycled row reports the item it now shows.
            itemView.setOnClickListener {
                itemListener?.invoke(stylePreview)
            }
        }

    }
}
