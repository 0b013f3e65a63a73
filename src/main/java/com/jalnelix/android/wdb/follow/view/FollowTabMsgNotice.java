/*
 * Toast-like text notice. showMessage plays an enter animation, and when it ends a hide timer is
 * posted for the duration. hideMessage cancels the timer, fades the view out and hides it when the
 * fade ends. shown stays true while the message is visible or fading, and hiding marks a fade in
 * progress. Showing again while visible and not fading only swaps the text and restarts the timer.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.follow.R;

public class FollowTabMsgNotice extends AppCompatTextView {
    private boolean shown;
    private boolean hiding;
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending hide before a new one is
     * posted.
     */
    private Runnable hideRunnable;
    /**
     * Two seconds, in milliseconds.
     */
    private final int defaultDuration = 2 * 1000;
    /**
     * Read when the enter animation ends, so the duration of the latest call wins.
     */
    private long duration = defaultDuration;

    public FollowTabMsgNotice(Context context) {
        super(context);
        initHideRunnable();
    }

    public FollowTabMsgNotice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHideRunnable();
    }

    public FollowTabMsgNotice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHideRunnable();
    }

    private void initHideRunnable() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        };
    }

    public boolean isMessageShown() {
        return shown;
    }

    public void showMessage(String message) {
        showMessageWithDuration(message, defaultDuration);
    }

    public void showMessageWithDuration(String message, long duration) {
        this.duration = duration;
        // If a message is already showing and not fading out, restart the hide timer from now with
        // the new duration and swap the text. The enter animation does not replay.
        if (isMessageShown() && !hiding) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, duration);
            setText(message);
            return;
        }
        // The full path runs when nothing is shown or a fade-out is under way. The timer starts
        // only after the enter animation ends, so a 2000 ms message stays two seconds after the
        // animation finishes.
        setText(message);
        shown = true;
        hiding = false;
        setVisibility(VISIBLE);
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_follow_notice_enter_anim);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FollowTabMsgNotice.this.setVisibility(VISIBLE);
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, FollowTabMsgNotice.this.duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(enterAnimation);
        // Tapping the notice hides it early.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMessage();
            }
        });
    }

    /**
     * Hides the view at once without animation and clears shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setVisibility(GONE);
        shown = false;
    }

    /**
     * Does nothing when no message is shown. Removing the pending runnable first keeps a timer
     * hide from starting a second fade.
     */
    public void hideMessage() {
        if (!shown) {
            return;
        }
        removeCallbacks(hideRunnable);
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wdb_follow_fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // shown stays true until the fade-out ends. A message shown during the fade-out
                // clears hiding, so the interrupted fade-out leaves the view alone.
                if (!hiding) {
                    return;
                }
                hiding = false;
                setVisibility(GONE);
                shown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Set just before the fade starts, and cleared by a new show, which the end callback
        // checks.
        hiding = true;
        startAnimation(fadeOutAnim);
    }
}
