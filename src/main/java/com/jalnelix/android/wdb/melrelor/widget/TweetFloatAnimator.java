/*
 * Spawns a random icon at an anchor view's screen position on the activity's decor FrameLayout. It
 * then moves the icon over 3 seconds through a BezierEvaluator built from two random points,
 * fading it out, and removes it when the animation ends. Callers go through create, then setSize
 * and setAnchorView, then start; start throws if the anchor or size is missing. Each start adds a
 * new view with a randomly chosen interpolator. The start and end PointF fields are rewritten on
 * every call, and cancel reaches only the animation set that was started last.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.jalnelix.android.wdb.melrelor.R;

import java.util.Objects;
import java.util.Random;

public class TweetFloatAnimator {
    private Activity activity;
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Both arrays hold six entries and are indexed with random.nextInt(6), so their sizes must
     * stay in step with that bound.
     */
    private Drawable[] icons = new Drawable[6];
    private Interpolator[] interpolators = new Interpolator[6];
    private AnimatorSet animatorSet;
    private View anchorView;
    private Random random = new Random();

    private int startX;
    private int startY;

    private TweetFloatAnimator(Activity context) {
        this.activity = context;
        // The drawables are loaded once and reused by every icon view this instance creates.
        icons[0] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet1);
        icons[1] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet2);
        icons[2] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet3);
        icons[3] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet4);
        icons[4] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet5);
        icons[5] = context.getResources().getDrawable(R.drawable.wdb_live_icon_tweet6);

        interpolators[0] = new AccelerateDecelerateInterpolator();
        interpolators[1] = new LinearInterpolator();
        interpolators[2] = new AccelerateInterpolator();
        interpolators[3] = new DecelerateInterpolator();
        interpolators[4] = new LinearOutSlowInInterpolator();
        interpolators[5] = new FastOutLinearInInterpolator();
    }

    public static TweetFloatAnimator create(Activity activity) {
        Objects.requireNonNull(activity, "activity can not be null!");
        return new TweetFloatAnimator(activity);
    }

    /**
     * If the decor view is not a FrameLayout, this returns without adding the view. The size check
     * runs only after that test has passed.
     */
    private void addToDecor(View view) {
        if (view == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        if (!(rootView instanceof FrameLayout)) {
            return;
        }
        // A single LayoutParams instance, created by setSize, is passed to every view added here.
        if (layoutParams == null || layoutParams.width <= 0 || layoutParams.height <= 0) {
            throw new RuntimeException("you must set layoutParams!");
        }
        ((FrameLayout) rootView).addView(view, layoutParams);
    }

    private void removeFromDecor(View view) {
        if (view == null) {
            return;
        }
        View rootView = activity.getWindow().getDecorView();
        if (!(rootView instanceof FrameLayout)) {
            return;
        }
        ((FrameLayout) rootView).removeView(view);
    }

    public TweetFloatAnimator setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width or height is illegal!");
        }
        // Later calls resize the same LayoutParams object instead of replacing it.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return this;
    }

    public TweetFloatAnimator setAnchorView(View anchorView) {
        if (anchorView == null) {
            throw new IllegalArgumentException("anchor view can not be null!");
        }
        this.anchorView = anchorView;
        return this;
    }

    private void updateStartPosition() {
        if (anchorView == null) {
            throw new IllegalStateException("you must set anchor view!");
        }
        int[] position = new int[2];
        // This gives the screen coordinates of the anchor's top-left corner.
        anchorView.getLocationOnScreen(position);
        startX = position[0];
        startY = position[1];
        startPoint.x = startX;
        startPoint.y = startY;
        endPoint.x = startX + 40;
        // Integer division: with startY = 900, the end point is at y = 300, a third of the way
        // down from the top of the screen.
        endPoint.y = startY / 3;
    }

    private ImageView createIconView() {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int index = random.nextInt(6);
        view.setImageDrawable(icons[index]);
        return view;
    }

    public void start() {
        updateStartPosition();
        final ImageView iconView = createIconView();
        addToDecor(iconView);
        // The icon is placed at the anchor before the first frame, so it does not show at 0,0.
        iconView.setX(startX);
        iconView.setY(startY);

        final PointF start = new PointF();
        // With startX = 500, x falls in 150..549; y falls in startY-300..startY-101.
        start.x = random.nextInt(400) + startX - 350;
        start.y = random.nextInt(200) + startY - 300;

        final PointF end = new PointF();
        // With startY = 900, y falls in 540..589; x falls in startX+50..startX+99.
        end.x = random.nextInt(50) + startX + 50;
        end.y = random.nextInt(50) + startY * 3 / 5;

        // The animated values run from startPoint to endPoint, and the evaluator is given the two
        // random points.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(start, end), startPoint, endPoint);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                iconView.setX(p.x);
                iconView.setY(p.y);
                // Opacity falls from 1 to 0 as the animation runs.
                iconView.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.setInterpolator(interpolators[random.nextInt(6)]);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling also fires onAnimationEnd, so a cancelled icon is removed as well.
                removeFromDecor(iconView);
            }
        });
        animator.setDuration(3000);

        // This replaces any earlier set without stopping it, so icons from earlier starts keep
        // animating.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator);
        animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // Set to null so that a second cancel does nothing.
        animatorSet = null;
    }
}
