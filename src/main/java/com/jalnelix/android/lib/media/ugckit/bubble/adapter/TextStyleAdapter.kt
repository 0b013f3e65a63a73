/*
 * Lists font styles in a `ListAdapter` diffed by name, and tracks one selected row in
 * `selectedPosition`. Selection changes reach rows as `PAYLOAD_SELECTED` or `PAYLOAD_DESELECTED`
 * partial binds, which only flip the image's selected state. Rows with an `assetUrl` show a
 * download icon until the `FontManager` reports the font file present. A click goes to
 * `handleItemClick`, which moves the selection, calls `itemListener`, then notifies.
 * `pendingPosition` lets a download callback finish a click once its font arrives.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.materialbox.FontManager
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView

class TextStyleAdapter :
    ListAdapter<TextFontInfo, TextStyleAdapter.TextStyleViewHolder>(TextStyleDiffCallback()) {

    var selectedFontName: String? = null

    private var materialBox: FontManager? = null

    fun setMaterialBox(materialBox: FontManager?) {
        this.materialBox = materialBox
    }

    /**
     * -1 means no row is selected; this is also updated by payload binds and `handleItemClick`.
     */
    private var selectedPosition = -1

    /**
     * Read and reset to -1 by `TextStyleDownloadCallback` after a successful download at this
     * position.
     */
    var pendingPosition = -1

    /**
     * Example: with 1 selected, `selectPosition(3)` deselects row 1 and then selects row 3.
     * Calling it again with 3 does nothing.
     */
    fun selectPosition(position: Int) {
        Log.i(TAG, " notifySelected position: $position")
        val lastPosition = selectedPosition
        if (lastPosition == position) {
            return
        }
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition, PAYLOAD_DESELECTED)
        }
        // An out-of-range position is still stored, but no row is notified, so nothing shows as
        // selected.
        if (position < 0 || itemCount <= position) {
            selectedPosition = position
            return
        }
        selectedPosition = position
        notifyItemChanged(position, PAYLOAD_SELECTED)
    }

    private var itemListener: ((item: TextFontInfo, position: Int) -> Unit)? = null

    fun setItemListener(itemListener: (item: TextFontInfo, position: Int) -> Unit) {
        this.itemListener = itemListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextStyleViewHolder =
        TextStyleViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_text_style_item, parent, false) as FrameLayout
        )

    /**
     * A full bind derives the selected look from `selectedPosition`, so rows bound without
     * payloads stay consistent.
     */
    override fun onBindViewHolder(holder: TextStyleViewHolder, position: Int) {
        val textFontInfo = getItem(position)
        holder.bindTextStyle(textFontInfo, position)
        // 添加选中状态变化
        holder.styleImage.isSelected = position == selectedPosition
    }

    override fun onBindViewHolder(
        holder: TextStyleViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        Log.i("BindViewHolder", " payloads: $payloads")
        // With no payloads, `super` falls through to the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the last payload is acted on; earlier ones queued for the same row are ignored.
            when (payloads[payloads.size - 1]) {
                PAYLOAD_SELECTED -> {
                    holder.styleImage.isSelected = true
                    // A selected payload also re-anchors `selectedPosition` to the row being
                    // bound.
                    selectedPosition = position
                }
                PAYLOAD_DESELECTED -> {
                    holder.styleImage.isSelected = false
                }
                else -> {}
            }
        }
    }

    inner class TextStyleViewHolder(private var rootLayout: FrameLayout) :
        RecyclerView.ViewHolder(rootLayout) {
        var styleImage: ImageView = rootLayout.findViewById(R.id.text_style)
        var downloadView: DownloadStateView = rootLayout.findViewById(R.id.item_download_view)

        fun bindTextStyle(textStyle: TextFontInfo, position: Int) {
            styleImage.setImageResource(textStyle.resId)
            // An empty `assetUrl` marks a font needing no download. When `materialBox` is null,
            // the indicator is left untouched.
            if (textStyle.assetUrl.isEmpty()) {
                downloadView.hideView()
            } else {
                materialBox?.let { materialBox ->
                    if (materialBox.hasFontFile(textStyle?.name)) {
                        downloadView.hideView()
                    } else {
                        downloadView.showDownloadIcon()
                    }

                }
            }
            bindClick(textStyle, position)
        }

        fun markSelected() {
            styleImage.isSelected = true
        }

        /**
         * `indexOf` uses data-class equality on name, title, `resId` and `assetUrl`, and returns
         * the first match, or -1 if none.
         */
        fun handleItemClick(textFont: TextFontInfo) {
            val clickPosition = currentList.indexOf(textFont)
            if (selectedPosition != clickPosition) {
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition, PAYLOAD_DESELECTED)
                }
                selectedPosition = clickPosition
                itemListener?.invoke(textFont, selectedPosition)
                // If this holder shows the clicked row, it is marked at once rather than waiting
                // for the payload bind.
                if (adapterPosition == clickPosition) {
                    markSelected()
                }
                notifyItemChanged(selectedPosition, PAYLOAD_SELECTED)
            }
        }

        /**
         * The bind-time position is captured in the listener along with this holder and the font.
         */
        private fun bindClick(textFont: TextFontInfo, position: Int) {
            rootLayout.setOnClickListener(
                TextStyleClickListener(
                    this,
                    textFont,
                    position
                )
            )
        }
    }

    companion object {
        private const val TAG = "TextFontAdapter"

        /**
         * These distinct values are matched against the last payload in the three-argument bind.
         */
        const val PAYLOAD_SELECTED = 2001
        const val PAYLOAD_DESELECTED = 2002
    }

    /**
     * Rows are identified by name and rebind only when `selected` differs. Changing title, `resId`
     * or `assetUrl` under the same name and selection does not rebind.
     */
    private class TextStyleDiffCallback : DiffUtil.ItemCallback<TextFontInfo>() {
        override fun areItemsTheSame(oldItem: TextFontInfo, newItem: TextFontInfo): Boolean {
            return areNamesEqual(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: TextFontInfo, newItem: TextFontInfo): Boolean {
            return areSelectionStatesEqual(oldItem, newItem)
        }

        fun areNamesEqual(oldItem: TextFontInfo, newItem: TextFontInfo): Boolean {
            // `run` logs the comparison result and then returns it unchanged.
            return (oldItem.name == newItem.name).run {
                Log.i("TAG", "curruent result $this")
                this
            }
        }

        fun areSelectionStatesEqual(oldItem: TextFontInfo, newItem: TextFontInfo): Boolean {
            return (oldItem.selected == newItem.selected)
        }
    }
}
