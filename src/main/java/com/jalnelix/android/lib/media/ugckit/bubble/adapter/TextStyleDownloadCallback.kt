/*
 * Runs when a font download ends. It updates the indicator only if the holder still shows the
 * captured position, and on success it finishes a click that was pending on that position.
 */
package com.jalnelix.android.lib.media.ugckit.bubble.adapter

internal class TextStyleDownloadCallback(
    private val adapter: TextStyleAdapter,
    private val holder: TextStyleAdapter.TextStyleViewHolder,
    private val textFont: TextFontInfo,
    private val position: Int
) :
    (Boolean, String) -> Unit {

    override fun invoke(suc: Boolean, url: String) {
        // The holder may have been recycled to another row since the download began.
        val sameRow = holder.adapterPosition == position
        if (suc) {
            if (sameRow) holder.downloadView.hideView()
            if (adapter.pendingPosition == position) {
                holder.handleItemClick(textFont)
                adapter.pendingPosition = -1
            }
        } else {
            if (sameRow) holder.downloadView.showError()
        }
    }
}
