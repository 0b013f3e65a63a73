/*
 * Plays a 500 ms pulse on the praise_icon inside a view, scaling it 1, 0.8, 1.3, 1 on both axes
 * together. It toggles the outer view's selected state while the icon is small, so the icon grows
 * back already showing the new state. The praise and unpraise variants differ only in which
 * selected state they set, and only the X animator is listened to.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import com.jalnelix.android.wdb.homepage.R;

/**
 * 点赞的动画
 */
public class PraiseAnimator {

    public static void playPraiseAnimation(final View view) {
        ImageView praiseIv = view.findViewById(R.id.praise_icon);
        ObjectAnimator animationX = ObjectAnimator.ofFloat(praiseIv, "scaleX", 1f, 0.8f, 1.3f, 1f);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(praiseIv, "scaleY", 1f, 0.8f, 1.3f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(animationX, animationY);
        animationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Values below 0.85 occur only around the 0.8 dip. The isSelected check makes the
                // change happen once rather than on every frame.
                if (value < 0.85f && !view.isSelected()) {
                    view.setSelected(true);
                }
            }
        });
        animatorSet.start();
    }

    public static void playUnpraiseAnimation(final View view) {
        ImageView praiseIv = view.findViewById(R.id.praise_icon);
        ObjectAnimator animationX = ObjectAnimator.ofFloat(praiseIv, "scaleX", 1f, 0.8f, 1.3f, 1f);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(praiseIv, "scaleY", 1f, 0.8f, 1.3f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.playTogether(animationX, animationY);
        animationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Mirrors the praise case: the state is cleared once, during the dip, if it is
                // still set.
                if (value < 0.85f && view.isSelected()) {
                    view.setSelected(false);
                }
            }
        });
        animatorSet.start();
    }
}
