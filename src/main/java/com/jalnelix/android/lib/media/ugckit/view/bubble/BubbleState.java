/*
 * Holds a bubble index and selection flag; -1 and false mean none, which reset restores.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

public class BubbleState {
    public int index;
    public boolean selected;

    public BubbleState() {
        index = -1;
        selected = false;
    }

    public void reset() {
        index = -1;
        selected = false;
    }
}
