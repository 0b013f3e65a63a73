/*
 * Shows a fixed banner that enters with an animation, hides itself five seconds later and can be
 * closed through its close icon. showNotice and hideNotice share one posted hideRunnable and a
 * showing flag. Neither method checks state, so each call starts its animation afresh.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fenvolin.qualator.buyer.R;

public class HomeNoticeTitle extends FrameLayout implements View.OnClickListener{

    private View rootView;
    private View closeView;
    private boolean showing;
    private Runnable hideRunnable;
    /**
     * Milliseconds before the automatic hide.
     */
    private final int displayDuration = 5000;

    public HomeNoticeTitle(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HomeNoticeTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeNoticeTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true returns this view, so rootView is the banner itself, and timers and
        // animations run on it.
        rootView = LayoutInflater.from(context).inflate(R.layout.wdb_home_notice_layout, this, true);
        closeView = findViewById(R.id.img_close);
        // Clicks are routed through onClick by view id; only the close icon is registered here.
        closeView.setOnClickListener(this);
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideNotice();
            }
        };
        this.setBackgroundColor(Color.parseColor("#FFFFE8E8"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:{
                hideNotice();
            } break;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * No state check here. Every call replays the enter animation and posts a fresh hide timer
     * once it ends, replacing any pending one.
     */
    public void showNotice() {
        rootView.removeCallbacks(hideRunnable);
        // showing turns true at once, before the enter animation ends.
        showing = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.home_notice_enter_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes the banner visible again after an earlier hide set it to GONE, then arms
                // the timer.
                rootView.setVisibility(VISIBLE);
                rootView.removeCallbacks(hideRunnable);
                rootView.postDelayed(hideRunnable, displayDuration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    /**
     * Cancels the pending timer so that an early close is not followed by a second exit from the
     * timer.
     */
    public void hideNotice() {
        rootView.removeCallbacks(hideRunnable);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.home_notice_exit_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // showing stays true until the exit animation has finished.
                rootView.setVisibility(GONE);
                showing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }
}
