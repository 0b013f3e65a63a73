package com.jalnelix.android.wdb.goods.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Floats small icons up from an anchor view over the activity's content, each rising, swaying a
 * little and fading out, then removed: the live entrance's "liked" bubbles. One icon per call of
 * playAnimation.
 */
public class TweetIconAnimator {

    private static final int[] COLORS = {Color.rgb(0xFF, 0x46, 0x5C), Color.rgb(0xFF, 0x9F, 0x1A), Color.rgb(0xB4, 0x5C, 0xFF)};

    private final Activity activity;
    private final Random random = new Random();
    private View anchor;
    private int width;
    private int height;

    private TweetIconAnimator(Activity activity) {
        this.activity = activity;
    }

    public static TweetIconAnimator create(Activity activity) {
        return new TweetIconAnimator(activity);
    }

    public TweetIconAnimator setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public TweetIconAnimator setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void playAnimation() {
        if (anchor == null || activity.isFinishing() || !anchor.isShown()) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        content.getLocationInWindow(contentPos);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(COLORS[random.nextInt(COLORS.length)]);
        final ImageView icon = new ImageView(activity);
        icon.setImageDrawable(dot);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        icon.setLayoutParams(params);
        icon.setX(anchorPos[0] - contentPos[0] + (anchor.getWidth() - width) / 2f);
        icon.setY(anchorPos[1] - contentPos[1] - height);
        content.addView(icon);

        float rise = height * 4f;
        float sway = (random.nextFloat() - 0.5f) * width * 2;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(icon, "translationY", icon.getY(), icon.getY() - rise),
                ObjectAnimator.ofFloat(icon, "translationX", icon.getX(), icon.getX() + sway),
                ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f));
        set.setDuration(1200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.removeView(icon);
            }
        });
        set.start();
    }
}
