/*
 * Shows a word bubble as a layer view: setBubbleParams renders the params to a bitmap through a
 * fresh TCBubbleViewHelper, hands it to the inherited setImageBitamp and redraws.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jalnelix.android.lib.media.video.ui.edit.common.widget.layer.TCLayerOperationView;

public class TCWordBubbleView extends TCLayerOperationView {

    private static final String TAG = "TCWordBubbleView";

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

    public void setBubbleParams(TCBubbleViewParams params) {
        bubbleParams = params;
        // A null params is stored, but the current bitmap is left as it is.
        if (bubbleParams == null) return;
        if(bubbleParams.text==null){
            // A null text is replaced with an empty string in the caller's own object, so the
            // helper renders the hint instead.
            bubbleParams.text="";
            Log.w(TAG, "setBubbleParams: bubble text is null");
        }
        TCBubbleViewHelper helper = new TCBubbleViewHelper();
        helper.setBubbleTextParams(getContext(), bubbleParams);
        setImageBitamp(helper.getBubbleBitmap());
        invalidate();
    }

    public TCBubbleViewParams getBubbleParams() {
        return bubbleParams;
    }


}
