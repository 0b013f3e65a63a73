package com.fenvolin.lib.im.audio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.base.AudioMsgContent;

/**
 * The voice bubble's content: its length in seconds and whether it plays, loads or failed; an
 * unheard received message carries a dot.
 */
public class AudioPlayerView extends LinearLayout {

    private final TextView mStateTV;
    private final TextView mLengthTV;
    private IMMessage mMessage;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mStateTV = new TextView(context);
        mStateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mStateTV.setTextColor(Color.parseColor("#333333"));
        addView(mStateTV);
        mLengthTV = new TextView(context);
        mLengthTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLengthTV.setTextColor(Color.parseColor("#666666"));
        mLengthTV.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()), 0, 0, 0);
        addView(mLengthTV);
    }

    public void bindData(IMMessage message, int lengthSeconds) {
        mMessage = message;
        mLengthTV.setText(Math.max(lengthSeconds, 0) + "\"");
    }

    public void refreshView() {
        AudioMsgContent content = mMessage != null && mMessage.mMsgContent instanceof AudioMsgContent
                ? (AudioMsgContent) mMessage.mMsgContent : null;
        int status = content == null ? AutoPlayManager.STATUS_IDLE : content.mMsgPlayStatus;
        String state;
        if (status == AutoPlayManager.STATUS_PLAYING) {
            state = "■ 播放中";
        } else if (status == AutoPlayManager.STATUS_LOADING) {
            state = "… 加载中";
        } else if (status == AutoPlayManager.STATUS_FAILED) {
            state = "! 重新播放";
        } else {
            state = "▶ 语音";
        }
        boolean unheard = content != null && mMessage.mMsgDirect == 2 && !content.isReaded();
        mStateTV.setText(unheard ? state + " ●" : state);
    }
}
