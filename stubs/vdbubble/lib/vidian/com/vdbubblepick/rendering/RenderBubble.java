// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: a bubble on screen, its item and its circle.
package vdbubble.lib.vidian.com.vdbubblepick.rendering;

import android.widget.TextView;

import vdbubble.lib.vidian.com.vdbubblepick.model.BubbleItem;

public class RenderBubble {

    final BubbleItem item;
    final BubbleShape shape;
    final TextView view;

    RenderBubble(BubbleItem item, BubbleShape shape, TextView view) {
        this.item = item;
        this.shape = shape;
        this.view = view;
    }

    public BubbleShape getShape() {
        return shape;
    }
}
