/*
 * Shows a one-line text banner that enters with an animation, hides itself two seconds later and
 * can also be dismissed by a tap. The fields showing and exitAnimation together hold its state.
 * When the banner is up and no exit is running, showNotice only refreshes the text and timer;
 * otherwise it replays the enter animation. hideNotice records its exit animation so that a later
 * showNotice can cancel its effect by clearing that field. Detaching from the window drops the
 * pending timer and resets both fields.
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
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

public class HomeFollowMsgNotice extends FrameLayout {

    private View container;
    private TextView noticeText;
    private View closeView;
    private boolean showing;
    private Runnable hideRunnable;
    private Animation exitAnimation;
    /**
     * Milliseconds, as passed to postDelayed.
     */
    private final int displayDuration = 2000;

    public HomeFollowMsgNotice(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HomeFollowMsgNotice(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeFollowMsgNotice(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, inflate returns this view itself, so container is this banner
        // and the timer is posted on it.
        container = LayoutInflater.from(context).inflate(R.layout.wdb_home_follow_notice_layout, this, true);
        noticeText = container.findViewById(R.id.notice_tv);
        closeView = container.findViewById(R.id.img_close);
        this.setBackgroundColor(Color.parseColor("#FFFFE8E8"));
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideNotice();
            }
        };
    }

    public boolean isShowing() {
        return showing;
    }


    /**
     * 显示提示信息
     *
     * @param isTouchToClose 是否显示关闭图标
     */
    public void showNotice(String text, boolean isTouchToClose) {
        closeView.setVisibility(isTouchToClose? View.VISIBLE : View.GONE);
        // Visible with no exit running: keep the current state, swap the text and restart the
        // two-second timer.
        if (isShowing() && exitAnimation == null) {
            container.removeCallbacks(hideRunnable);
            container.postDelayed(hideRunnable, displayDuration);
            noticeText.setText(text);
        } else {
            noticeText.setText(text);
            showing = true;
            // Clearing this makes the end callback of any exit still running return early, so it
            // cannot hide the banner just shown.
            exitAnimation = null;
            container.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.home_notice_enter_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide timer starts only after the enter animation ends.
                    container.setVisibility(VISIBLE);
                    container.removeCallbacks(hideRunnable);
                    container.postDelayed(hideRunnable, displayDuration);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            container.startAnimation(animation);
            // A tap anywhere on the banner hides it, whether or not the close icon is shown.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNotice();
                }
            });
        }
    }

    /**
     * @param times
     *         更新条数
     */
    public void showUpdateCount(int times) {
        // Zero or a negative count hides the banner. A positive count such as 3 shows the number
        // followed by a fixed suffix, with no close icon.
        if (times <= 0) {
            hideNotice();
        } else {
            showNotice(times + "条动态更新", false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(container!= null) {
            // Dropping the callback keeps a pending hide from running after detach; resetting
            // showing makes the next showNotice replay the enter animation.
            container.removeCallbacks(hideRunnable);
            container.setVisibility(View.GONE);
        }
        showing = false;
        exitAnimation = null;
    }

    /**
     * 隐藏提示信息
     */
    public void hideNotice() {
        // While an exit is running, showing is still true. A repeat call therefore starts a new
        // exit and replaces exitAnimation, and the older exit's end callback then returns early.
        if(showing) {
            container.removeCallbacks(hideRunnable);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.home_notice_exit_anim);
            exitAnimation = animation;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ignores the end of an exit that a later show or hide has superseded.
                    if (exitAnimation != animation) {
                        return;
                    }
                    exitAnimation = null;
                    container.setVisibility(GONE);
                    showing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            container.startAnimation(animation);
        }
    }
}
