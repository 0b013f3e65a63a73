/*
 * Builds a bubble's bitmap by styling a BubbleTextView from the given params and their bubble
 * info, then rendering that view into a Bitmap that callers read back with getBubbleBitmap. The
 * text view is held weakly and reused across calls to setBubbleTextParams while it is still alive,
 * so each call resets every style it touches instead of relying on a fresh view.
 * setBubbleTextParams must run before getBubbleBitmap, getParams and getText return anything but
 * null.
 */
package com.jalnelix.android.lib.video.tx.edit.bubble.ui.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.video.base.util.DisplayUtils;
import com.jalnelix.android.lib.video.base.util.View2BitmapBuilder;
import com.jalnelix.android.lib.video.base.util.View2BitmapUtil;
import com.jalnelix.android.lib.media.ugckit.view.bubble.BubbleTextView;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class TCBubbleViewHelper implements Serializable {
    private float textDefaultSize = 25;
    private float titleTextDefaultSize = 48;
    /**
     * Weak so the helper does not keep the view alive; once it has been collected, the next call
     * builds a new one.
     */
    private WeakReference<BubbleTextView> textViewWeakReference;
    private TCBubbleViewParams params;
    private String text;
    private Bitmap bubbleBitmap;

    /**
     * Stores the params and their text, then applies gravity, size, background, text, strokes, and
     * line and width limits from the bubble info before rendering; params.wordParamsInfo and its
     * bubble info must be non-null.
     */
    public void setBubbleTextParams(Context mContext, TCBubbleViewParams params) {
        this.params = params;
        this.text = params.text;
        BubbleTextView mBubbleTextView;
        if (textViewWeakReference == null || textViewWeakReference.get() == null) {
            mBubbleTextView = new BubbleTextView(mContext);
            textViewWeakReference = new WeakReference<>(mBubbleTextView);
        } else {
            mBubbleTextView = textViewWeakReference.get();
        }
        TCBubbleInfo info = params.wordParamsInfo.getBubbleInfo();
        mBubbleTextView.setGravity(info.getGravity());
        mBubbleTextView.setTextSize(info.getTextSize());
        mBubbleTextView.setBackgroundResource(info.getBgDrawableResourceId());
        // An empty or null hint falls back to a fixed placeholder, which is shown when params.text
        // is empty or null; the text color is the same either way.
        String hintStr = TextUtils.isEmpty(info.getHint()) ? "输入文字" : info.getHint();
        if (TextUtils.isEmpty(params.text)) {
            mBubbleTextView.setText(hintStr);
            mBubbleTextView.setTextColor(info.getTextColor());
        } else {
            mBubbleTextView.setText(params.text);
            mBubbleTextView.setTextColor(info.getTextColor());
        }
        // Zero or negative stroke widths clear the view's stroke, so a reused view drops earlier
        // styling.
        if (info.getOutStrokeWidth() > 0) {
            mBubbleTextView.setOutStrokeWidth(info.getOutStrokeWidth());
            mBubbleTextView.setOutStrokeColor(info.getOutStrokeColor());
        } else {
            mBubbleTextView.setOutStrokeWidth(0);
        }
        if (info.getMidStrokeWidth() > 0) {
            mBubbleTextView.setMidStrokeWidth(info.getMidStrokeWidth());
            mBubbleTextView.setMidStrokeColor(info.getMidStrokeColor());
        } else {
            mBubbleTextView.setMidStrokeWidth(0);
        }
        // A non-positive max line count means no limit, set explicitly so a reused view loses an
        // earlier cap.
        if (info.getMaxLines() > 0) {
            mBubbleTextView.setMaxLines(info.getMaxLines());
        } else {
            mBubbleTextView.setMaxLines(Integer.MAX_VALUE);
        }
        // The word-level max width is applied as given; a non-positive value leaves the view's
        // current max width in place.
        if (params.wordParamsInfo.getMaxWidth() > 0) {
            mBubbleTextView.setMaxWidth(params.wordParamsInfo.getMaxWidth());
        }
        // The bubble info's max width is in dp and can only narrow the word-level limit: with a
        // word-level 300 and 100 dp at density 2, 200 px is applied; with no positive word-level
        // limit it is never applied.
        if (info.getMaxWidth() > 0) {
            int maxWidth = (int) DisplayUtils.dpToPx(mContext, info.getMaxWidth());
            if (maxWidth < params.wordParamsInfo.getMaxWidth()) {
                mBubbleTextView.setMaxWidth(maxWidth);
            }
        }
        textViewWeakReference = new WeakReference<>(mBubbleTextView);
        // Renders the fully styled view into the bitmap returned by getBubbleBitmap, so this must
        // come after all styling.
        bubbleBitmap = View2BitmapUtil.view2Bitmap(new View2BitmapBuilder().setColor(0).setRadio(1.0).setView2Bitmap(mBubbleTextView));
    }

    public Bitmap getBubbleBitmap() {
        return bubbleBitmap;
    }

    public TCBubbleViewParams getParams() {
        return params;
    }

    /**
     * Returns the fixed default of 25, not the size taken from the bubble info.
     */
    public float getTextDefaultSize() {
        return textDefaultSize;
    }

    public String getText() {
        return text;
    }
}
