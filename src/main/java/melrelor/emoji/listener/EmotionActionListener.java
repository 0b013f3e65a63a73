/*
 * Callbacks from emotion pages: a face tap, a selection that by default becomes a tap, and a
 * change to custom faces.
 */
package melrelor.emoji.listener;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

public interface EmotionActionListener {
    /**
     * 表情条目点击回调
     */
    void onEmojiClicked(FaceItem item);

    /**
     * 表情条目点击回调, 默认转给onEmojiClicked
     */
    default void onEmojiSelected(FaceItem item, String projection) {
        onEmojiClicked(item);
    }

    void onCustomFaceChanged(String addUrl, String addText, String deleteId);
}
