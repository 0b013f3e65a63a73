/*
 * Draws a swipe-up guide overlay: the text fades in once, then a hand-and-arrow gesture repeats.
 * show starts the 500 ms fade and the loop. loopRunnable plays one gesture and reposts itself
 * every 1400 ms on this view's handler until stopAnimations or detaching from the window removes
 * it. In each gesture the hand rises and drops back, while the arrow rises twice as far, grows
 * from 0 to 2x and fades out. No close view or touch view is exposed.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;

public class VideoGuideView extends GuideViewContent {
    public static final String SHOW_FLAG_KEY = "video_guide_show2";

    /**
     * Replaced on every loop cycle; stopAnimations cancels only the latest set.
     */
    private AnimatorSet moveAnimatorSet;

    private View hand;
    private View content;
    private View arrow;
    private View guideText;

    private AnimatorSet fadeAnimatorSet;

    public VideoGuideView(Context context) {
        super(context);
    }

    public VideoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), R.layout.wdb_homepage_video_guide, this);
        hand = findViewById(R.id.hand);
        content = findViewById(R.id.content);
        arrow = findViewById(R.id.arrow);
        guideText = findViewById(R.id.guide_text);
    }

    public void show() {
        // Does nothing until inflateViews has found hand and arrow.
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
        // Posting rather than calling directly starts the first gesture on a later pass of the
        // message loop.
        post(loopRunnable);
    }

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            playMoveAnimation();
            // Reposts itself, so the loop keeps going until removeCallbacks in stopAnimations.
            postDelayed(this, 1400);
        }
    };

    private void playMoveAnimation() {
        // 36 dp in pixels. At density 3 that is 108 px: the hand rises 108 px and the arrow 216
        // px.
        int moveDist = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 36);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(hand, "translationY", 0, -moveDist)
                .setDuration(800);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(arrow, "translationY", 0, -moveDist * 2)
                .setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(arrow, "scaleX", 0, 2)
                .setDuration(1000);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(arrow, "scaleY", 0, 2)
                .setDuration(1000);
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(arrow, "alpha", 1, 0)
                .setDuration(1000);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(hand, "translationY", -moveDist, 0)
                .setDuration(400);
        moveAnimatorSet = new AnimatorSet();
        // Timeline from the start of the set: a 400 ms delay, then the hand rises and the arrow
        // animates from 400 to 1400 ms, and the hand drops back from 1200 to 1600 ms. The next
        // cycle is posted at 1400 ms, so a new set is created while the previous one is in its
        // last 200 ms.
        moveAnimatorSet.setStartDelay(400);
        moveAnimatorSet.play(anim1)
                .with(anim2)
                .with(anim3)
                .with(anim4)
                .with(anim5)
                .before(anim6);
        moveAnimatorSet.start();
    }

    public void stopAnimations(){
        // The runnable is removed before the sets are cancelled, so no new set starts afterwards.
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

    @Override
    public View getCloseView() {
        return null;
    }

    @Override
    public View getTouchEventView() {
        return null;
    }
}
