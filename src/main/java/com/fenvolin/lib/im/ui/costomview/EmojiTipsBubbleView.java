/*
 * Shows a tip bubble, inflated from a layout, inside a given parent and removes it after ten
 * seconds or when dismiss is called. Every dismiss also clears the ViewVisibilityPrefs flag for
 * this bubble.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.util.ViewVisibilityPrefs;

/**
 * 聊天页的表情提示气泡，显示10秒后自动消失
 */
public class EmojiTipsBubbleView extends FrameLayout {

    public EmojiTipsBubbleView(Context context) {
        this(context, null);
    }

    public EmojiTipsBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTipsBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static EmojiTipsBubbleView with(Context context){
        return new EmojiTipsBubbleView(context);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_im_chat_fragment_emoji_tips_bubble, this, true);
    }


    public void show(RelativeLayout.LayoutParams p , ViewGroup rootView) {
        // Removing first means a repeated show on the same root re-adds the view rather than
        // failing because it already has that parent.
        rootView.removeView(this);
        rootView.addView(this, p);
        this.bringToFront();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            rootView.requestLayout();
            rootView.invalidate();
        }

        // 10s后自动消失
        startTimer();
    }

    private void startTimer() {
        // Each show posts its own delayed dismiss and earlier ones are not cancelled, so a bubble
        // shown again can disappear sooner than ten seconds after the second show.
        this.postDelayed(() -> dismiss(), 10 * 1000);
    }

    public void dismiss() {
        // The preference is written even when the bubble is not attached, so any dismiss call
        // marks the tip as no longer to be shown.
        ViewVisibilityPrefs.setShowEmojiTipsBubble(false);
        ViewGroup viewGroup =  (ViewGroup)getParent();
        if(viewGroup != null){
            viewGroup.removeView(EmojiTipsBubbleView.this);
        }
    }

}
