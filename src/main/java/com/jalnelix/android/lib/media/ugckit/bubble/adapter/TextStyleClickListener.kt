package com.jalnelix.android.lib.media.ugckit.bubble.adapter

import android.view.View

/**
 * A tap on a text style row selects that style through its holder.
 */
internal class TextStyleClickListener(
    private val holder: TextStyleAdapter.TextStyleViewHolder,
    private val textFont: TextFontInfo,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.handleItemClick(textFont)
    }
}
