/*
 * Floats a randomly picked tweet icon up and away from an anchor view on top of the activity's
 * decor view, fading it out over three seconds. A caller gets an instance from create, then calls
 * setSize and setAnchor. Adding the view throws unless setSize has been called. The task that
 * setAnchor posts fills startX, startY, startPoint and endPoint. startAnimation reads that shared
 * state, so it should run after the posted task; until then every point is at 0,0. Each
 * startAnimation call adds a fresh ImageView, moves it along a path shaped by random control
 * points with a random interpolator, and removes it when the animator ends.
 */
package com.jalnelix.android.wdb.follow.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

import com.jalnelix.android.wdb.follow.R;

import java.util.Objects;
import java.util.Random;

public class TweetFloatAnimator {

    /**
     * Shared start and end of every flight path; the anchor task sets them and each new animator
     * receives them.
     */
    private final PointF startPoint = new PointF();
    private final PointF endPoint = new PointF();

    /**
     * Both arrays hold six entries, matching the bound passed to random.nextInt(6) wherever an
     * icon or an interpolator is picked.
     */
    private final Drawable[] drawables = new Drawable[6];
    private final Interpolator[] interpolators = new Interpolator[6];

    private FrameLayout.LayoutParams layoutParams;
    private int startX;
    private int startY;
    private final Random random;
    private final Activity activity;

    /**
     * Loads the six icons and builds the six interpolators once, so each animation only picks from
     * them.
     */
    private TweetFloatAnimator(Activity activity) {
        random = new Random();
        this.activity = activity;
        drawables[0] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet1);
        drawables[1] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet2);
        drawables[2] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet3);
        drawables[3] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet4);
        drawables[4] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet5);
        drawables[5] = activity.getResources().getDrawable(R.drawable.wdb_follow_icon_tweet6);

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
     * Adds the view to the activity's decor view, using the configured layout params.
     *
     * @param view the floating image view.
     */
    private void addToDecorView(View view) {
        if (view == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        // A view is never added without a positive width and height, so setSize must come before
        // startAnimation.
        if (layoutParams == null || layoutParams.width <= 0 || layoutParams.height <= 0) {
            throw new RuntimeException("you must set layoutParams!");
        }
        ((FrameLayout) decorView).addView(view, layoutParams);
    }

    private void removeFromDecorView(View view) {
        if (view == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        ((FrameLayout) decorView).removeView(view);
    }

    /**
     * Keeps one params object and updates its width and height in place on later calls.
     */
    public TweetFloatAnimator setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width or height is illegal!");
        }
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return this;
    }

    public TweetFloatAnimator setAnchor(final View anchor) {
        if (anchor == null) {
            throw new IllegalArgumentException("anchor view can not be null!");
        }
        // Posting defers the measurement until the anchor has been laid out, so getWidth and the
        // screen location hold real values. Example: an anchor at (100, 900) that is 80 wide, with
        // a 60x60 icon, gives x = 100 + 40 - 30 = 110 and y = 900 - 40 = 860.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                // Centres the first icon horizontally over the anchor; its intrinsic size is used
                // for whichever icon is later drawn.
                pos[0] = pos[0] + anchor.getWidth() / 2 - drawables[0].getIntrinsicWidth() / 2;
                pos[1] -= drawables[0].getIntrinsicHeight() * 2 / 3;
                startPoint.x = pos[0];
                startPoint.y = pos[1];
                startX = pos[0];
                startY = pos[1];
                // The end sits 40 to the right and at a third of the start height, e.g. (150, 286)
                // for a start of (110, 860), since startY / 3 is integer division.
                endPoint.x = startX + 40;
                endPoint.y = startY / 3;
            }
        });
        return this;
    }

    private ImageView createImageView() {
        ImageView tweetImageView = new ImageView(activity);
        tweetImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Picks one of the six icons at random for each new view.
        tweetImageView.setImageDrawable(drawables[random.nextInt(6)]);
        return tweetImageView;
    }

    public void startAnimation() {
        final ImageView imageView = createImageView();
        addToDecorView(imageView);
        // Places the view at the start point before the animator's first update.
        imageView.setX(startX);
        imageView.setY(startY);
        PointF control1 = new PointF();
        // control1 lands between 150 left and 49 right of the start and between 101 and 300 above
        // it, e.g. y from 560 to 759 for startY 860.
        control1.x = startX + random.nextInt(200) - 150;
        control1.y = startY + random.nextInt(200) - 300;
        PointF control2 = new PointF();
        // control2 lies 50 to 99 right of the start, at three fifths of startY plus up to 49, e.g.
        // y from 516 to 565 for startY 860.
        control2.x = startX + random.nextInt(50) + 50;
        control2.y = startY * 3 / 5 + random.nextInt(50);
        // The evaluator built from both control points turns each fraction into a PointF between
        // the shared start and end points.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), startPoint, endPoint);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                imageView.setX(p.x);
                imageView.setY(p.y);
                // Opacity drops from 1 to 0 as the interpolated fraction runs to 1.
                imageView.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        valueAnimator.setInterpolator(interpolators[random.nextInt(6)]);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Removes the view from the decor view once the animator ends, so finished icons
                // do not build up.
                removeFromDecorView(imageView);
            }
        });
        valueAnimator.setDuration(3000);
        valueAnimator.start();
    }
}
