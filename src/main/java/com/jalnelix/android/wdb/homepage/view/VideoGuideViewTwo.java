/*
 * Draws a swipe-left guide overlay with the same fade-in and 1400 ms gesture loop as the vertical
 * guide, but the hand and arrow move along X. The view is clickable, returns hand as its close
 * view and content as its touch view. inflateViews posts a click on hand 5500 ms later, so the
 * guide closes itself through whatever click handling hand has. show starts the 500 ms text fade
 * and the loop. stopAnimations, also called on detach, stops the loop and cancels the current
 * animator sets.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;

public class VideoGuideViewTwo extends GuideViewContent {
    public static final String SHOW_FLAG_KEY = "left_slide_guide_show2";

    private AnimatorSet moveAnimatorSet;

    private View hand;
    private View content;
    private View arrow;
    private View guideText;

    private AnimatorSet fadeAnimatorSet;

    public VideoGuideViewTwo(Context context) {
        super(context);
    }

    public VideoGuideViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGuideViewTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), R.layout.wdb_homepage_video_guide_left, this);
        // A clickable view consumes the touches that reach it, so taps on the overlay do not go to
        // views below.
        setClickable(true);
        hand = findViewById(R.id.hand);
        content = findViewById(R.id.content);
        arrow = findViewById(R.id.arrow);
        guideText = findViewById(R.id.guide_text);

        // This delayed click is not removed by stopAnimations or by detaching from the window.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //自动消失
                hand.performClick();
            }
        }, 5500);
    }

    @Override
    public View getCloseView() {
        // The same view that the 5500 ms timer clicks.
        return hand;
    }

    @Override
    public View getTouchEventView() {
        // Content is the view offered for touch events; the hand is used only for closing.
        return content;
    }

    public void show() {
        if(hand == null || arrow == null) {
            return;
        }

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(guideText, "alpha", 0, 1);
        alphaAnimator.setDuration(500);
        fadeAnimatorSet = new AnimatorSet();
        fadeAnimatorSet.play(alphaAnimator);
        fadeAnimatorSet.start();
        startLoop();
    }

    public void startLoop(){
        post(loopRunnable);
    }

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            playMoveAnimation();
            postDelayed(this, 1400);
        }
    };

    private void playMoveAnimation() {
        // 36 dp in pixels, moved leftward. At density 2 that is 72 px: the hand moves to -72 and
        // the arrow to -144.
        int moveDist = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 36);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(hand, "translationX", 0, -moveDist)
                .setDuration(800);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(arrow, "translationX", 0, -moveDist * 2)
                .setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(arrow, "scaleX", 0, 2)
                .setDuration(1000);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(arrow, "scaleY", 0, 2)
                .setDuration(1000);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(arrow, "alpha", 1, 0)
                .setDuration(1000);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(hand, "translationX", -moveDist, 0)
                .setDuration(400);
        moveAnimatorSet = new AnimatorSet();
        moveAnimatorSet.setStartDelay(400);
        // Timeline from the start of the set: a 400 ms delay, the hand moves left and the arrow
        // animates from 400 to 1400 ms, and the hand returns from 1200 to 1600 ms. The next cycle
        // starts 1400 ms after this one.
        moveAnimatorSet.play(anim1)
                .with(anim2)
                .with(anim3)
                .with(anim4)
                .with(anim5)
                .before(anim6);
        moveAnimatorSet.start();
    }

    public void stopAnimations(){
        // The runnable is removed first so that no new gesture starts after the cancel.
        removeCallbacks(loopRunnable);
        if(moveAnimatorSet != null){
            moveAnimatorSet.cancel();
        }
        if(fadeAnimatorSet != null){
            fadeAnimatorSet.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }
}
