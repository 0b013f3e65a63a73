/*
 * Shows a bubble made of a text view over an image background, inflated from a layout into this
 * frame when it is built and exposed through two read-only properties. Sizing itself is left to
 * the frame. When measureChildren runs, it first empties the width and height lists, and
 * measureChild then appends each child's measured size, so the lists hold sizes from that call
 * only.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.jalnelix.android.lib.media.base.util.DebugLogger
import com.jalnelix.android.lib.media.ugckit.R

class BubbleViewLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Filled by measureChild since the latest measureChildren call: one entry per non-null child,
     * in call order. Widths and heights share indexes.
     */
    private val measuredWidths: MutableList<Int> = ArrayList()
    private val measuredHeights: MutableList<Int> = ArrayList()
    lateinit var bubbleTextView: BubbleTextView
        private set
    private lateinit var bubbleImageView: ImageView
    val bubbleImageBackgroundView: ImageView
        get() = bubbleImageView

    init {
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // the freshly added children.
        val view = inflater.inflate(R.layout.ugckit_layout_bubble_compose, this, true)
        bubbleTextView = view.findViewById(R.id.ugckit_bubble_text)
        bubbleImageView = view.findViewById(R.id.ugckit_bubble_bg)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width and height logged here come from the previous layout pass, because this
        // measure pass has not laid anything out yet.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        DebugLogger.logWithTag("BubbleViewLayout", "onMeasure width = $width")
        DebugLogger.logWithTag("BubbleViewLayout", "onMeasure height = $height")
    }

    override fun measureChildren(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Clearing first keeps the lists to a single pass, so sizes from an older pass are not
        // mixed in.
        measuredWidths.clear()
        measuredHeights.clear()
        super.measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    override fun measureChild(child: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
        child?.measuredWidth?.let { measuredWidths.add(it) }
        child?.measuredHeight?.let { measuredHeights.add(it) }
    }
}
