package com.jalnelix.android.lib.media.video.ui.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button of the record page, drawn by RecordButtonDrawable. In record mode 2 (tap to
 * record) start() turns an idle button to its recording shape and tells the page through
 * onRecordEnd() once it is there; start() on a recording button is a press that ends the segment,
 * told through onRecordPress(). stop() and reset() turn it back to idle without telling the page.
 */
public class ComposeRecordBtn extends View {

    public interface OnRecordButtonListener {
        /** The button has turned to its recording shape: the page starts recording. */
        void onRecordEnd();

        /** The button was pressed while recording: the page ends the segment. */
        void onRecordPress();
    }

    private final RecordButtonDrawable drawable = new RecordButtonDrawable();
    private OnRecordButtonListener listener;
    private int recordMode;
    private boolean canClick = true;
    private boolean recording;

    public ComposeRecordBtn(Context context) {
        this(context, null);
    }

    public ComposeRecordBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(drawable);
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public void setOnRecordButtonListener(OnRecordButtonListener listener) {
        this.listener = listener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
        setClickable(canClick);
    }

    public void start() {
        if (!canClick) {
            return;
        }
        if (recording) {
            stop();
            if (listener != null) {
                listener.onRecordPress();
            }
            return;
        }
        recording = true;
        drawable.animateToState(RecordButtonDrawable.STATE_ACTIVE);
        if (listener != null) {
            listener.onRecordEnd();
        }
    }

    public void stop() {
        if (recording) {
            recording = false;
            drawable.animateToState(RecordButtonDrawable.STATE_IDLE);
        }
    }

    public void reset() {
        stop();
        setCanClick(true);
    }
}
