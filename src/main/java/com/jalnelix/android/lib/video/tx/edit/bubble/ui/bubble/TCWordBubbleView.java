/*
 * A layer view that shows a text bubble: setBubbleParams renders the params into a bitmap through
 * a new TCBubbleViewHelper, hands it to the parent layer view as its image, then redraws.
 */
package com.jalnelix.android.lib.video.tx.edit.bubble.ui.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.video.tx.edit.common.widget.layer.TCLayerOperationView;

/**
 * 含字气泡
 */

public class TCWordBubbleView extends TCLayerOperationView {
    private static final String LOG_TAG = "TCWordBubbleView";
    private TCBubbleViewParams bubbleParams;

    public TCWordBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCWordBubbleView(Context context) {
        super(context);
    }

    public TCWordBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null params are stored but leave the current image untouched. A null text is replaced by an
     * empty string on the caller's own params object, so the helper shows its hint instead. Each
     * call builds a new helper and therefore a new text view.
     */
    public void setBubbleParams(TCBubbleViewParams bubbleParams) {
        this.bubbleParams = bubbleParams;
        if (bubbleParams == null) {
            return;
        }
        if (bubbleParams.text == null) {
            bubbleParams.text = "";
            Log.w(LOG_TAG, "setBubbleParams: bubble text is null");
        }
        TCBubbleViewHelper viewHelper = new TCBubbleViewHelper();
        viewHelper.setBubbleTextParams(getContext(), bubbleParams);
        setImageBitamp(viewHelper.getBubbleBitmap());
        invalidate();
    }

    public TCBubbleViewParams getBubbleParams() {
        return bubbleParams;
    }
}
