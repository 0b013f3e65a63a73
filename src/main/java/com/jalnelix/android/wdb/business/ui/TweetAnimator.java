/*
 * Spawns small random icons inside a FrameLayout and floats each one from a start point to an end
 * point while it fades out. A caller gets an instance from bind(), sets the area with size() and
 * the container with anchor(), then calls start() once per icon. start() needs anchor() first,
 * because addView uses the container directly, and without size() both points stay at (0, 0). Each
 * start() adds a new ImageView, moves it for three seconds using an evaluator given two random
 * points, and removes it when the animation ends, so several icons can be in flight at once.
 */
package com.jalnelix.android.wdb.business.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

import java.util.Objects;
import java.util.Random;

public class TweetAnimator {

    //动画的起点和终点
    private PointF mStartPointF = new PointF();
    private PointF mEndPointF = new PointF();

    //已传入的背景view的大小
    private int mWidth;
    private int mHeight;
    private Context mContext;
    /**
     * Holds exactly 17 icons to match the nextInt(17) bound in generateFavourImageView, which
     * yields indexes 0 to 16; changing one count means changing the other.
     */
    private Drawable[] mFavourDrawables = new Drawable[17];

    private Interpolator[] mInterpolates = new Interpolator[1];
    private Random mRandom = new Random();

    private FrameLayout mAnchor;

    /**
     * Created on the first addView and then reused for every icon, so all icons are 20dp square.
     */
    private FrameLayout.LayoutParams mLayoutParams;

    private TweetAnimator(Context context) {
        mContext = context;

        mFavourDrawables[0] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res1);
        mFavourDrawables[1] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res2);
        mFavourDrawables[2] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res3);
        mFavourDrawables[3] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res4);
        mFavourDrawables[4] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res5);
        mFavourDrawables[5] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res6);
        mFavourDrawables[6] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res7);
        mFavourDrawables[7] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res8);
        mFavourDrawables[8] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res9);
        mFavourDrawables[9] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res10);
        mFavourDrawables[10] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res11);
        mFavourDrawables[11] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res12);
        mFavourDrawables[12] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res13);
        mFavourDrawables[13] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res14);
        mFavourDrawables[14] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res15);
        mFavourDrawables[15] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res16);
        mFavourDrawables[16] = mContext.getResources().getDrawable(R.drawable.wdb_compat_icon_res17);

        mInterpolates[0] = new RenderLoop();
    }

    public static TweetAnimator bind(Context context) {
        // A null context fails here with a NullPointerException carrying this message, before the
        // constructor loads any drawable.
        return new TweetAnimator(Objects.requireNonNull(context, "activity can not be null!"));
    }

    private void addView(View view) {
        if (view == null) {
            return;
        }
        if (mLayoutParams == null) {
            mLayoutParams = new FrameLayout.LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 20.0F), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 20.0F));
        }
        mAnchor.addView(view, mLayoutParams);
    }

    /**
     * Ignores a null view and does nothing before anchor() has set a container; start() calls it
     * when each icon's animation ends.
     */
    public void removeView(View view) {
        if (view != null && mAnchor != null) {
            mAnchor.removeView(view);
        }
    }

    public TweetAnimator size(int width, int height) {
        // Zero or negative sizes are rejected before any field changes, so a bad call leaves the
        // earlier points in place.
        if (width <=0 || height <=0) {
            throw new IllegalArgumentException("width or height is illegal!");
        }
        mWidth = width;
        mHeight = height;

        // Example: size(400, 600) gives a start of (170, 540) and an end of (210, 180), so the end
        // is 40 px right of the start and at one third of its y. mWidth / 2 is integer division,
        // so a width of 401 gives the same start x.
        mStartPointF.x = mWidth / 2 - 30;
        mStartPointF.y = mHeight - 60;

        mEndPointF.x = mWidth / 2 - 30 + 40;
        mEndPointF.y = mStartPointF.y / 3.0F;

        return this;
    }

    public TweetAnimator anchor(FrameLayout anchor) {
        if (anchor == null) {
            throw new IllegalArgumentException("anchor view can not be null!");
        }
        mAnchor = anchor;
        return this;
    }

    private ImageView generateFavourImageView() {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageDrawable(mFavourDrawables[mRandom.nextInt(17)]);
        return iv;
    }

    public void start() {
        final ImageView ivAnima = generateFavourImageView();
        addView(ivAnima);
        ivAnima.setX(mStartPointF.x);
        ivAnima.setY(mEndPointF.y);
        //构建p1
        PointF p1 = new PointF();
        // p1 lands within -100 to +99 px of the start x and the end y; with start x 170 and end y
        // 180, that is x 70..269 and y 80..279.
        p1.x = mStartPointF.x + mRandom.nextInt(200) - 100;//此时取值为x坐标的左右100
        p1.y = mEndPointF.y + mRandom.nextInt(200) - 100;//此时取值为y坐标的上下方100

        //构建p2
        PointF p2 = new PointF();
        p2.x = mStartPointF.x + mRandom.nextInt(200) - 100;//此时取值为x坐标的左右100
        // p2.y is three fifths of the end y plus 0 to 99; an end y of 180 gives 108 to 207.
        p2.y = mRandom.nextInt(100) + mEndPointF.y * 3 / 5;

        // The evaluator gets both random points and turns each animated fraction into a PointF
        // from mStartPointF to mEndPointF.
        ValueAnimator animator = ValueAnimator.ofObject(new ItemSpacingDecoration(p1, p2), mStartPointF, mEndPointF);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                ivAnima.setX(pointF.x);
                ivAnima.setY(pointF.y);
                // Opacity falls as the fraction rises, so the icon is fully transparent by the
                // time it reaches the end point.
                ivAnima.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.setInterpolator(mInterpolates[0]);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(ivAnima);
            }
        });
        animator.setDuration(3000);
        animator.start();
    }
}
