/*
 * Shows text fonts in a list and tracks one selected position, marking a row's image as selected
 * through partial rebinds that carry select or deselect payloads. Fonts with no url count as
 * available. Fonts with a url are checked and downloaded through materialManager, and each row
 * shows its download state. Clicking an available font selects it and reports it to the listener.
 * Clicking a missing font starts a download and selects the font once the download succeeds,
 * unless another download click came in meanwhile. select() moves the selection from outside
 * without calling the listener.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalnelix.android.lib.media.materialbox.MaterialManager
import com.jalnelix.android.lib.media.ugckit.R
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView

class TextFontAdapter : ListAdapter<TextFont2, TextFontAdapter.ViewHolder>(
    ItemDiffCallback()
) {
    var selectedFont: String? = null
    /**
     * While null, rows with a url get no download-state update and clicks on them do nothing.
     */
    var materialManager: MaterialManager? = null
    /**
     * -1 means no row is selected.
     */
    private var selectedPosition: Int = -1
    // Position whose download was started by a click; selected once the download finishes
    private var clickedPosition: Int = -1

    private var itemListener: ((TextFont2, Int) -> Unit)? = null

    fun setItemListener(listener: (TextFont2, Int) -> Unit) {
        itemListener = listener
    }

    companion object {
        private const val TAG = "TextFontAdapter"
        const val PAYLOAD_SELECT = 2001
        const val PAYLOAD_DESELECT = 2002
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view =
            LayoutInflater.from(p0.context).inflate(R.layout.layout_text_style_item, p0, false)
        return ViewHolder(view as FrameLayout)
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        getItem(p1).let {
            p0.bind(it, p1)
            // Full binds take the selected state from selectedPosition, so a recycled row does not
            // keep a stale selected image.
            p0.styleImage.isSelected = p1 == selectedPosition
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        Log.i("BindViewHolder", " payloads: $payloads")
        // An empty payload list falls through to the full bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the last payload counts. For example, notifyItemChanged(3, PAYLOAD_DESELECT)
            // followed by notifyItemChanged(3, PAYLOAD_SELECT) arrives as [2002, 2001], and the
            // row ends up selected.
            val lastPayload = payloads.last()
            if (lastPayload is Int) {
                when (lastPayload) {
                    PAYLOAD_SELECT -> {
                        holder.styleImage.isSelected = true
                        selectedPosition = position
                    }
                    PAYLOAD_DESELECT -> {
                        holder.styleImage.isSelected = false
                    }
                }
            }
        }
    }

    fun select(position: Int) {
        Log.i(TAG, " notifySelected position: $position")
        // Selecting the current position notifies nothing but still reassigns it below.
        if (selectedPosition != position) {
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition, PAYLOAD_DESELECT)
            }
            val itemCount = itemCount
            // An out-of-range position is stored without notifying any row. For example,
            // select(10) with 5 items sets selectedPosition to 10, and no row shows as selected.
            if (position >= 0 && itemCount > position) {
                notifyItemChanged(position, PAYLOAD_SELECT)
            }
        }
        selectedPosition = position
    }

    inner class ViewHolder(binding: FrameLayout) : RecyclerView.ViewHolder(binding) {
        private val itemLayout = binding
        var styleImage: ImageView = binding.findViewById(R.id.text_style)
        private val downloadView: DownloadStateView = binding.findViewById(R.id.item_download_view)
        fun bind(textFont: TextFont2, position: Int) {
            styleImage.setImageResource(textFont.iconRes)
            if (textFont.url.isNullOrEmpty()) {
                downloadView.showDownloaded()
            } else {
                materialManager?.run {
                    if (isDownloaded(textFont.name)) {
                        downloadView.showDownloaded()
                    } else {
                        downloadView.showNotDownloaded()
                    }
                }
            }
            bindClick(textFont, position)
        }

        fun showSelected() {
            styleImage.isSelected = true
        }

        private fun selectItem(item: TextFont2) {
            // The position is looked up by equality in currentList rather than taken from bind
            // time, so it follows list changes. It is -1 if the item is no longer in the list.
            val position = currentList.indexOf(item)
            if (selectedPosition == position) {
                return
            }
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition, PAYLOAD_DESELECT)
            }
            selectedPosition = position
            // The listener is called before the payload rebind of the newly selected row.
            itemListener?.invoke(item, selectedPosition)
            // Marks the image directly when this holder is showing the item, on top of the payload
            // rebind.
            if (adapterPosition == position) {
                styleImage.isSelected = true
            }
            notifyItemChanged(selectedPosition, PAYLOAD_SELECT)
        }

        private fun bindClick(item: TextFont2, position: Int) {
            // The listener keeps the position from bind time, which clickedPosition is later
            // compared against.
            itemLayout.setOnClickListener(ItemClickListener(item, position))
        }

        inner class ItemClickListener(
            private val item: TextFont2,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(p0: View) {
                if (item.url.isNullOrEmpty()) {
                    selectItem(item)
                    return
                }
                materialManager?.run {
                    // Treated as a nullable result; when it is null, the click does nothing.
                    val available = isDownloaded(item.name)
                    available?.run {
                        if (available) {
                            selectItem(item)
                        } else {
                            // Only the latest download click is remembered. A later click on
                            // another font overwrites this, so the earlier download will not
                            // select its font.
                            clickedPosition = position
                            downloadView.showDownloading()
                            download(item.url, item.name) { isSuccess, _ ->
                                val itemPosition = currentList.indexOf(item)
                                val shown = itemPosition >= 0 && adapterPosition == itemPosition
                                if (isSuccess) {
                                    if (shown) {
                                        downloadView.showDownloaded()
                                    } else if (itemPosition >= 0) {
                                        // When the row is off screen or bound elsewhere, it is
                                        // rebound so it picks up the downloaded state.
                                        notifyItemChanged(itemPosition)
                                    }
                                    if (clickedPosition == position) {
                                        selectItem(item)
                                        clickedPosition = -1
                                    }
                                } else if (shown) {
                                    // A failure on a row that is not shown updates nothing and
                                    // leaves clickedPosition unchanged.
                                    downloadView.showDownloadFailed()
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Items are matched by name, and an item's contents are equal when the ids match.
     */
    private class ItemDiffCallback : DiffUtil.ItemCallback<TextFont2>() {
        override fun areContentsTheSame(oldItem: TextFont2, newItem: TextFont2): Boolean =
            sameId(oldItem, newItem)

        override fun areItemsTheSame(oldItem: TextFont2, newItem: TextFont2): Boolean =
            sameText(oldItem, newItem)

        private fun sameText(oldItem: TextFont2, newItem: TextFont2): Boolean {
            val sameText = oldItem.name == newItem.name
            Log.i("TAG", "curruent result $sameText")
            return sameText
        }

        private fun sameId(oldItem: TextFont2, newItem: TextFont2) = oldItem.id == newItem.id
    }
}
