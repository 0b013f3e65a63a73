/*
 * Guide overlay for history tags. It inflates its layout and, through overrides, exposes the close
 * view and the touch-receiving content area to the GuideViewContent base. It also animates a hand
 * view that slides left and back in a loop. startHandAnimation and stopHandAnimation control the
 * loop, and detaching from the window stops it.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jalnelix.android.wdb.homepage.R;

/**
 * 历史标签引导页
 */
public class TagHistroyGuidView extends GuideViewContent {

    private View closeView;
    private View handView;

    private View contentView;//接收触摸事件的区域

    private TranslateAnimation handAnimation;

    public TagHistroyGuidView(Context context) {
        super(context);
    }

    public TagHistroyGuidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagHistroyGuidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        inflate(getContext(), R.layout.wdb_homepage_history_guide, this);
        // Clickable, so taps on the overlay are consumed by it.
        setClickable(true);
        closeView = findViewById(R.id.close);
        handView = findViewById(R.id.hand);
        contentView = findViewById(R.id.content);

        // The animation is created only once, so repeated initViews calls reuse the same instance.
        if(handAnimation == null){
            // Moves the hand horizontally from its own position to 1.5 times its own width to the
            // left, with no vertical movement. It restarts every 1200 ms without end.
            handAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.5f,
                    Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
            handAnimation.setRepeatMode(Animation.RESTART);
            handAnimation.setRepeatCount(Animation.INFINITE);
            handAnimation.setDuration(1200);
            handAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    @Override
    public View getCloseView() {
        return closeView;
    }

    @Override
    public View getTouchEventView() {
        return contentView;
    }

    public void startHandAnimation(){
        // Returns quietly if called before initViews has found the hand view.
        if(handView == null){
            return;
        }
        handView.startAnimation(handAnimation);
    }

    public void stopHandAnimation(){
        handView.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopHandAnimation();
    }
}
