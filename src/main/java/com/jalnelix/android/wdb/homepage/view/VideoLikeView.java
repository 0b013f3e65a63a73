/*
 * Shows a like button as a Lottie animation, where progress 0 is unliked and progress 1 is liked.
 * likeMode picks the asset: 1 loads the guide animation and any other value loads the normal one.
 * setLikeState jumps to an end state without animating. setLikeStateAnimation(true) switches to
 * the normal asset and plays it once, then pins it at the liked state; false jumps to 0. playLoop
 * repeats whichever asset is loaded until stopAnimation.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.android.wdb.homepage.R;

public class VideoLikeView extends RelativeLayout {

    public LottieAnimationView likeAnimation;
    /**
     * 1 selects video_like_guide.json; 0 and any other value select video_like.json.
     */
    private int likeMode = 0;

    public VideoLikeView(Context context) {
        super(context);
        initView(context);
    }

    public VideoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_video_like_view, this, true);
        likeAnimation = findViewById(R.id.lottieView);
        likeAnimation.setAnimation("video_like.json");
        // Matches the asset just loaded, so a later setLikeMode(0) returns early without
        // reloading.
        likeMode = 0;
        setLikeState(false);
    }


    public void setLikeMode(int likeMode) {
        // Returning early avoids reloading the same asset and resetting the animation.
        if (this.likeMode == likeMode) {
            return;
        }
        this.likeMode = likeMode;
        if (this.likeMode == 1) {
            likeAnimation.setAnimation("video_like_guide.json");
        } else {
            likeAnimation.setAnimation("video_like.json");
        }
    }

    public int getLikeMode() {
        return likeMode;
    }

    public void playLoop() {
        likeAnimation.setRepeatCount(ValueAnimator.INFINITE);
        likeAnimation.setRepeatMode(ValueAnimator.RESTART);
        likeAnimation.playAnimation();
    }

    public void playOnce() {
        likeAnimation.setRepeatCount(0);
        likeAnimation.setRepeatMode(ValueAnimator.RESTART);
        // Each call adds a new listener. onAnimationEnd removes every listener on the view,
        // including listeners added elsewhere, while onAnimationCancel removes only this one.
        likeAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimation.removeAllAnimatorListeners();
                // Pins progress at 1 so the view stays liked after playback.
                setLikeState(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeAnimation.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        likeAnimation.playAnimation();
    }

    public void stopAnimation() {
        likeAnimation.cancelAnimation();
    }

    public void setLikeState(boolean isLike) {
        if (isLike) {
            // setProgress is called only when the progress actually changes.
            if (likeAnimation.getProgress() != 1.0f) {
                likeAnimation.setProgress(1.0f);
            }
        } else {
            if (likeAnimation.getProgress() != 0f) {
                likeAnimation.setProgress(0f);
            }
        }
    }

    public void setLikeStateAnimation(boolean isLike) {
        if (isLike) {
            // Switching to mode 0 first means the normal asset plays even if the guide asset was
            // loaded.
            setLikeMode(0);
            playOnce();
        } else {
            likeAnimation.setProgress(0f);
        }
    }
}
