package com.jalnelix.android.lib.media.ugckit.bubble

import androidx.lifecycle.Observer

/**
 * When the edit page asks the flower page for a bubble position, taps the first visible bubble
 * once the grid has laid out.
 */
internal class BubbleLiveDataObserver(private val fragment: FlowerBubbleFragment) : Observer<Int> {

    override fun onChanged(value: Int) {
        fragment.bubbleGrid?.post(ClickFirstItemRunnable(fragment, value))
    }
}
