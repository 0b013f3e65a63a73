package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalnelix.android.wdb.follow.R;

/**
 * The heart that grows and fades over a feed card when it is liked.
 */
public class FollowTweetAnimationView extends AppCompatImageView {

    public FollowTweetAnimationView(Context context) {
        this(context, null);
    }

    public FollowTweetAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.wdb_follow_icon_big_red_heart);
        setVisibility(GONE);
    }

    public void play() {
        clearAnimation();
        setVisibility(VISIBLE);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(600);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
    }

    /** Stops the heart (a card shown again starts without it). */
    public void reset() {
        clearAnimation();
        setVisibility(GONE);
    }
}
