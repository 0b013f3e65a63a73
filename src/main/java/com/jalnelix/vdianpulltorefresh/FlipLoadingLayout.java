/*
 * Pull-to-refresh indicator that shows an arrow image and a loading view, overriding
 * LoadingLayout's hooks and using its inherited headerImage, loadingView, mode, orientation and
 * animationInterpolator. Reaching the threshold flips the arrow 180° about its centre, and release
 * flips it back only if the flip is still applied. Refreshing hides the arrow and shows the
 * loading view, while reset, hide and complete restore or hide both. applyDrawable squares the
 * image view and uses an image matrix to turn the drawable so it points along the pull direction.
 */
package com.jalnelix.vdianpulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

    /**
     * Shared by both the flip and the reset animation, in milliseconds.
     */
    static final int ANIMATION_DURATION = 150;
    private final Animation flipAnimation;
    private final Animation resetAnimation;

    public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context, mode, orientation, attrs);

        // The sign picks the direction of the turn: -180 for PULL_FROM_START and 180 for every
        // other mode.
        int rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

        // Pivots at the view's centre (0.5 relative to itself); setFillAfter keeps the flipped
        // pose after the animation ends, until it is cleared or replaced.
        flipAnimation = new RotateAnimation(0, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(animationInterpolator);
        flipAnimation.setDuration(ANIMATION_DURATION);
        flipAnimation.setFillAfter(true);

        // The exact inverse of flipAnimation, running from rotateAngle back to 0 with the same
        // pivot and timing.
        resetAnimation = new RotateAnimation(rotateAngle, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        resetAnimation.setInterpolator(animationInterpolator);
        resetAnimation.setDuration(ANIMATION_DURATION);
        resetAnimation.setFillAfter(true);
    }

    @Override
    protected void applyDrawable(Drawable imageDrawable) {
        if (imageDrawable != null) {
            int dHeight = imageDrawable.getIntrinsicHeight();
            int dWidth = imageDrawable.getIntrinsicWidth();

            /*
             * We need to set the width/height of the ImageView so that it is
             * square with each side the size of the largest drawable dimension.
             * This is so that the imageDrawable rotates correctly.
             */

            ViewGroup.LayoutParams lp = headerImage.getLayoutParams();
            // Both sides get the larger dimension; for example, a 30x50 drawable gives a 50x50
            // view.
            lp.width = lp.height = Math.max(dHeight, dWidth);
            headerImage.requestLayout();

            headerImage.setScaleType(ImageView.ScaleType.MATRIX);

            Matrix matrix = new Matrix();
            // Centres the drawable, then rotates it about the square's centre so it stays inside
            // the square: 30 wide in 50 gives an x offset of 10 and a y offset of 0, then a
            // rotation about (25, 25).
            matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
            matrix.postRotate(getDrawableRotationAngle(), lp.width / 2f, lp.height / 2f);
            headerImage.setImageMatrix(matrix);
        }
    }

    @Override
    protected void onPull(float scaleOfLayout) {
        /*
         * 空，无任何操作
         * 边界滑动时不进行动画
         */
    }

    @Override
    protected void onRelease() {
        // Resets only when flipAnimation is still attached, that is, when the threshold was
        // reached and nothing has cleared it since; otherwise the arrow is already unrotated.
        if (flipAnimation == headerImage.getAnimation()) {
            headerImage.startAnimation(resetAnimation);
        }

    }

    @Override
    protected void onRefreshing() {
        // Clearing drops the filled-after rotation, so the arrow is upright when it reappears.
        headerImage.clearAnimation();
        headerImage.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReachThreshold() {
        headerImage.startAnimation(flipAnimation);
    }

    @Override
    protected void onReset() {
        headerImage.clearAnimation();
        // Back to the idle look: arrow shown, loading view removed from layout.
        loadingView.setVisibility(View.GONE);
        headerImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onHide() {
        // Same as onComplete: both views are GONE, so the layout shows neither.
        headerImage.clearAnimation();
        loadingView.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
    }

    @Override
    protected void onComplete() {
        headerImage.clearAnimation();
        loadingView.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_flip;
    }

    /**
     * Maps mode and orientation to a rotation: PULL_FROM_END gives 90 when horizontal and 180 when
     * vertical, PULL_FROM_START gives 270 when horizontal and 0 when vertical, and any other mode
     * gives 0.
     */
    private float getDrawableRotationAngle() {
        float angle = 0f;
        switch (mode) {
            case PULL_FROM_END:
                if (orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
                    angle = 90f;
                } else {
                    angle = 180f;
                }
                break;
            case PULL_FROM_START:
                if (orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
                    angle = 270f;
                }
                break;
        }

        return angle;
    }
}
