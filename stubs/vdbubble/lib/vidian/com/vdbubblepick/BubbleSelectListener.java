// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: hears a bubble tapped on and off.
package vdbubble.lib.vidian.com.vdbubblepick;

import vdbubble.lib.vidian.com.vdbubblepick.model.BubbleItem;
import vdbubble.lib.vidian.com.vdbubblepick.rendering.RenderBubble;

public interface BubbleSelectListener {

    void onBubbleSelected(BubbleItem item, RenderBubble bubble);

    void onBubbleDeselected(BubbleItem item);
}
