/*
 * A pop-up text bubble shown after a like. show picks a random phrase and slides it in with a view
 * animation. 500 ms after that animation ends, fadeOutRunnable calls fadeOut, which animates the
 * alpha to 0 over 700 ms and then hides the view. isShowing blocks new shows while a cycle is
 * running, and hide, also run on detach, cancels both animations and the pending post. Both
 * animation objects are created on first use and reused.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;

import java.security.SecureRandom;

/**
 * 体验家评论区点赞的时候文字弹窗
 */
public class BuyerTweetAnimationView extends FrameLayout {

    TextView contentText;
    /**
     * True from show until the fade-out ends or hide runs.
     */
    boolean isShowing;
    ObjectAnimator fadeOutAnimator;
    Animation fadeInAnimation;

    /**
     * One fixed instance, so removeCallbacks can match the post queued by the slide-in listener.
     */
    private final Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            //启动fadeout
            fadeOut();
        }
    };

    /**
     * Fifteen phrases; each show displays one of them at random.
     */
    private final String[] texts = new String[]{
        "人美心善，谢谢你的赞", "感谢你的温暖一赞", "认真生活的人都爱点赞",
        "赞一赞，十年少", "哇，这个给我点赞的人好棒", "遇见你真美好",
        "谢谢你的赞，比心\u10e6( \u00b4\uff65\u1d17\uff65` )", "点赞越多颜值越高", "给我一个赞，还你一份情",
        "你这么可爱还为我点赞，爱你", "得到你的赞一天都开心", "你的赞是我最大的动力",
        "感觉对，赞起来", "继续赞，不要停", "哎哟不错哦"
    };

    public BuyerTweetAnimationView(Context context) {
        this(context, null);
    }

    public BuyerTweetAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuyerTweetAnimationView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void hide() {
        isShowing = false;
        setVisibility(GONE);
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
        // The fade-out is posted on contentText, so it has to be removed from contentText as well.
        contentText.removeCallbacks(fadeOutRunnable);
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext())
            .inflate(R.layout.wdb_buyer_tips_tweet_window_layout, this);
        contentText = findViewById(R.id.content_text);
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void setPopBackground(int resId) {
        contentText.setBackgroundResource(resId);
    }

    public void show() {
        if (isShowing) {
            return;
        }
        // A cancelled slide-in can report its end after hide() returns and queue a fade-out.
        contentText.removeCallbacks(fadeOutRunnable);
        contentText.setText(getRandomText());
        // Restores full opacity, because the previous fade-out left the text at alpha 0.
        contentText.setAlpha(1);
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.wdb_buyer_tips_tweet_in_from_bottom);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Starts the 500 ms hold before the fade-out.
                    contentText.postDelayed(fadeOutRunnable, 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        setVisibility(VISIBLE);
        // Attaches the shared animation to the text and starts it; the listener set above fires
        // when it ends.
        contentText.setAnimation(fadeInAnimation);
        fadeInAnimation.start();
        isShowing = true;
    }

    private String getRandomText() {
        long seed = Math.round(Math.random());
        SecureRandom random = new SecureRandom();
        random.setSeed(seed);
        // pos always falls in 0 to texts.length - 1, a valid index.
        int pos = random.nextInt(texts.length) % texts.length;
        return texts[pos];
    }

    private void fadeOut() {
        if (fadeOutAnimator == null) {
            // Animates through the view's alpha property from 1 to 0.
            fadeOutAnimator = ObjectAnimator.ofFloat(contentText, "alpha", 1, 0);
            fadeOutAnimator.setDuration(700);
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Animator.cancel also calls onAnimationEnd, so a cancel from hide ends here
                    // too, with the same result.
                    isShowing = false;
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        fadeOutAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animations and removes the pending post, so none of them run after the view
        // leaves the window.
        hide();
    }
}
