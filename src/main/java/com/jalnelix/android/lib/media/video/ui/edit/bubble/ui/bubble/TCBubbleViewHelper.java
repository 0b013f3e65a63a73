/*
 * Renders a bubble caption to a bitmap. setBubbleTextParams copies the style of the params'
 * TCBubbleInfo onto an off-screen BubbleTextView, fills in the text or a hint, bounds its lines
 * and width, and draws the view into bubbleBitmap. The getters only return what the last
 * setBubbleTextParams call stored, so they return null before the first call.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;
import com.jalnelix.android.lib.video.base.util.View2BitmapBuilder;
import com.jalnelix.android.lib.video.base.util.View2BitmapUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class TCBubbleViewHelper implements Serializable {
    private static final float DEFAULT_TEXT_SIZE = 25;
    private static final float DEFAULT_TITLE_TEXT_SIZE = 48;

    // 气泡文字默认大小
    private float textDefaultSize = DEFAULT_TEXT_SIZE;
    private float titleTextDefaultSize = DEFAULT_TITLE_TEXT_SIZE;

    /**
     * Held weakly so the text view can be collected between calls; it is reused only while it is
     * still reachable and is rebuilt otherwise.
     */
    private WeakReference<BubbleTextView> textViewWeakReference;
    private Bitmap bubbleBitmap;
    private TCBubbleViewParams params;
    private String text;

    /**
     * 设置气泡文字的样式
     */
    public void setBubbleTextParams(Context context, TCBubbleViewParams info){
        params = info;
        text = info.text;
        BubbleTextView bubbleTextView = textViewWeakReference == null ? null : textViewWeakReference.get();
        // 如果弱引用的对象为空，就创建新对象
        if (bubbleTextView == null){
            bubbleTextView = new BubbleTextView(context);
            textViewWeakReference = new WeakReference<>(bubbleTextView);
        }

        // Every style setter below reads from this bubble info, so params.wordParamsInfo and its
        // bubble info must both be set.
        TCBubbleInfo bubbleInfo = info.wordParamsInfo.getBubbleInfo();
        // 更新文字配置参数
        bubbleTextView.setGravity(bubbleInfo.getGravity());
        bubbleTextView.setTextSize(bubbleInfo.getTextSize());
        bubbleTextView.setBackground(bubbleInfo.getBgDrawable());
        // 设置文字
        String hint = TextUtils.isEmpty(bubbleInfo.getHint()) ? "输入文字" : bubbleInfo.getHint();
        // An empty or null text shows the hint instead, in the same text color; the hint comes
        // from the bubble info, or from a built-in default when that hint is empty.
        if (TextUtils.isEmpty(info.text)) {
            //显示Hint
            bubbleTextView.setText(hint);
            bubbleTextView.setTextColor(bubbleInfo.getTextColor());
        } else {
            bubbleTextView.setText(info.text);
            bubbleTextView.setTextColor(bubbleInfo.getTextColor());
        }

        //存在外描边
        if (bubbleInfo.getOutStrokeWidth() > 0) {
            // Each stroke and limit below is reset in its else branch, so a reused view never
            // keeps a stroke, line count or width from an earlier bubble; a line count of zero or
            // less removes the limit.
            bubbleTextView.setOutStrokeWidth(bubbleInfo.getOutStrokeWidth());
            bubbleTextView.setOutStrokeColor(bubbleInfo.getOutStrokeColor());
        } else {
            bubbleTextView.setOutStrokeWidth(0);
        }

        if (bubbleInfo.getMidStrokeWidth() > 0) {
            bubbleTextView.setMidStrokeWidth(bubbleInfo.getMidStrokeWidth());
            bubbleTextView.setMidStrokeColor(bubbleInfo.getMidStrokeColor());
        } else {
            bubbleTextView.setMidStrokeWidth(0);
        }

        if (bubbleInfo.getMaxLines() > 0) {
            bubbleTextView.setMaxLines(bubbleInfo.getMaxLines());
        } else {
            bubbleTextView.setMaxLines(Integer.MAX_VALUE);
        }

        if (info.wordParamsInfo.getMaxWidth() > 0) {
            bubbleTextView.setMaxWidth((int) (info.wordParamsInfo.getMaxWidth()));
        } else {
            bubbleTextView.setMaxWidth(Integer.MAX_VALUE);
        }

        // 气泡指定了最大宽度时,在未设外部最大宽度或其小于外部最大宽度时生效
        if (bubbleInfo.getMaxWidth() > 0) {
            // The bubble's own max width is in dp and is converted to pixels, then used only when
            // no outer limit is set or it is narrower. For example, 200 dp at density 2 gives 400
            // px, which replaces an outer 600 px, while at density 3 it gives 600 px and the outer
            // 600 px stays.
            int width = (int) DisplayUtils.dpToPx(context, bubbleInfo.getMaxWidth());
            if (info.wordParamsInfo.getMaxWidth() <= 0 || width < info.wordParamsInfo.getMaxWidth()) {
                bubbleTextView.setMaxWidth(width);
            }
        }

        textViewWeakReference = new WeakReference<>(bubbleTextView);
        // Draws the styled view into a new bitmap with a transparent fill and setRadio(1.0);
        // getBubbleBitmap hands out this bitmap.
        bubbleBitmap = View2BitmapUtil.view2Bitmap(new View2BitmapBuilder().setColor(Color.TRANSPARENT)
                .setRadio(1.0)
                .setView2Bitmap(bubbleTextView));
    }

    public Bitmap getBubbleBitmap() {
        return bubbleBitmap;
    }

    public TCBubbleViewParams getParams() {
        return params;
    }

    public float getTextDefaultSize() {
        return textDefaultSize;
    }

    public String getText() {
        return text;
    }

}
