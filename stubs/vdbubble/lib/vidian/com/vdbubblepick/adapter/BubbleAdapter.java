// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: the bubbles a picker starts with.
package vdbubble.lib.vidian.com.vdbubblepick.adapter;

import vdbubble.lib.vidian.com.vdbubblepick.model.BubbleItem;

public abstract class BubbleAdapter {

    public abstract int getCount();

    public abstract BubbleItem getItem(int position);
}
