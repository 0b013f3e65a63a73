/*
 * Shows a list of preview images from `items` and reports the tapped preview to the listener.
 * Assigning `items` does not notify the adapter, so the caller must set them before attaching or
 * refresh afterwards.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.ugckit.R

class TextStylePreviewAdapter : RecyclerView.Adapter<TextStylePreviewAdapter.TextStylePreviewViewHolder>() {

    /**
     * Null until set, so clicks before `setItemListener` are ignored.
     */
    private var itemListener: ((preview: TextStylePreview) -> Unit)? = null

    var items: List<TextStylePreview>? = null

    fun setItemListener(itemListener: (preview: TextStylePreview) -> Unit) {
        this.itemListener = itemListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TextStylePreviewViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_text_style_preview_item, parent, false) as FrameLayout
        )

    override fun getItemCount(): Int = items?.size?:0

    override fun onBindViewHolder(holder: TextStylePreviewViewHolder, position: Int) {
        // Guards against `items` shrinking or becoming null after the count was taken.
        if (items != null && position < items!!.size) {
            holder.bindPreview(items!![position])
        }
    }

    inner class TextStylePreviewViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        private val previewImage: ImageView = item.findViewById(R.id.text_style_preview)

        fun bindPreview(textStylePreview: TextStylePreview) {
            previewImage.setImageResource(textStylePreview.resId)
            // The click listener is replaced on every bind, so a recycled view reports the preview
            // it currently shows.
            itemView.setOnClickListener {
                itemListener?.invoke(textStylePreview)
            }
        }

    }

}
