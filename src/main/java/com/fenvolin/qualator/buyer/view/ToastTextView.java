/*
 * A text view that shows a message briefly and then fades it away. show makes the view visible at
 * 90% opacity and posts a fade after DISPLAY_DURATION. fadeOut plays the fade animation and sets
 * the view to GONE when the animation ends.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class ToastTextView extends TextView {

    /**
     * In milliseconds, as passed to postDelayed.
     */
    public static final int DISPLAY_DURATION = 1500;

    public ToastTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToastTextView(Context context) {
        super(context);
    }

    public void show(String text) {
        // Works only from GONE. A call while a message is still showing is ignored and leaves the
        // text unchanged, and a view that starts VISIBLE shows nothing until it has been hidden.
        if (getVisibility() == GONE) {
            setText(text);
            setVisibility(VISIBLE);
            setAlpha(0.9f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fadeOut();
                }
            }, DISPLAY_DURATION);
        }
    }

    public void fadeOut() {
        // Does nothing unless the view is visible, so a delayed fade that arrives after
        // hideImmediately has no effect.
        if (getVisibility() == VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(AppUtil.getAppContext(),
                    R.anim.wdb_refresh_btn_invsiable_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideImmediately();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
        }
    }

    public void hideImmediately() {
        setVisibility(GONE);
    }
}
