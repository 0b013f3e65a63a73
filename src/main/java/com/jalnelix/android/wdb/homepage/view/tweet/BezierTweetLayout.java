package com.jalnelix.android.wdb.homepage.view.tweet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Double tap to like: a double tap tells the listener and sends the like icon up from the tapped
 * point along a curve, fading out. Single taps go on to the children.
 */
public class BezierTweetLayout extends FrameLayout {

    public interface TweetListener {
        void onTweet();
    }

    private static final long FLY_DURATION = 800;

    private Bitmap tweetIcon;
    private int iconSize;
    private TweetListener tweetListener;
    private final GestureDetector gestureDetector;

    public BezierTweetLayout(Context context) {
        this(context, null);
    }

    public BezierTweetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tweetListener != null) {
                    tweetListener.onTweet();
                }
                flyIcon(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setTweetIcon(Bitmap icon, int sizePx) {
        this.tweetIcon = icon;
        this.iconSize = sizePx;
    }

    public void setTweetListener(TweetListener tweetListener) {
        this.tweetListener = tweetListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void flyIcon(float x, float y) {
        if (tweetIcon == null || iconSize <= 0) {
            return;
        }
        final ImageView iconView = new ImageView(getContext());
        iconView.setImageBitmap(tweetIcon);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        final PointF start = new PointF(x - iconSize / 2f, y - iconSize / 2f);
        final PointF control = new PointF(start.x - iconSize / 2f, start.y - iconSize);
        final PointF end = new PointF(start.x, start.y - iconSize * 2f);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FLY_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                iconView.setX(u * u * start.x + 2 * u * t * control.x + t * t * end.x);
                iconView.setY(u * u * start.y + 2 * u * t * control.y + t * t * end.y);
                iconView.setAlpha(u);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(iconView);
            }
        });
        animator.start();
    }
}
