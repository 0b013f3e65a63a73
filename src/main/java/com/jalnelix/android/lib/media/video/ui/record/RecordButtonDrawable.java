/*
 * Draws the record button as a filled red rounded square that morphs between a 55dp circle in the
 * idle state and a 32dp square with 3dp corners in the active state. One progress value from 0 to
 * 1 drives both the size and the corner radius. animateToState animates that value over 300 ms and
 * invalidates on every frame.
 */
package com.jalnelix.android.lib.media.video.ui.record;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.ut.WDUT;

/**
 * 录制按钮的动画
 */
public class RecordButtonDrawable extends Drawable {

    // 初始状态
    public static final int STATE_IDLE = 0;
    // 录制时状态
    public static final int STATE_ACTIVE = 1;

    private Paint paint;
    private ValueAnimator animator;
    private int minSize = 0;
    private int maxSize = 0;

    /**
     * Replaced in the constructor by 3dp converted to pixels.
     */
    private int minCornerRadius = 2;

    /**
     * 0 gives the idle circle and 1 the active square; values in between come from the animator.
     */
    private float progress = 0f;
    float[] cornerRadii = new float[8];
    RectF bounds = new RectF();

    private Path path;
    private Context context = WDUT.getApplication();

    public RecordButtonDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#f2263f"));
        path = new Path();

        maxSize = ScreenUtils.dp2px(context, 55f);
        minSize = ScreenUtils.dp2px(context, 32f);
        minCornerRadius = ScreenUtils.dp2px(context, 3f);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // Linear shrink from maxSize to minSize; at density 2, maxSize 110 and minSize 64,
        // progress 0.5 gives size 87.
        float size = maxSize - (maxSize - minSize) * progress;

        // Centres the shape in a maxSize square at the canvas origin, not at getBounds(); with
        // size 87 the rect runs from 11.5 to 98.5.
        bounds.left = (maxSize - size) / 2;
        bounds.top = bounds.left;
        bounds.right = (maxSize + size) / 2;
        bounds.bottom = bounds.right;
        for (int i = 0; i < cornerRadii.length; i++) {
            // The radius goes from size/2 (a full circle) at progress 0 to minCornerRadius at 1.
            // All eight entries are equal, so each corner stays circular.
            cornerRadii[i] = size / 2 - (size / 2 - minCornerRadius) * progress;
        }
        path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public void animateToState(int state) {
        float toProgress = 0f;
        if (state == STATE_ACTIVE) {
            toProgress = 1f;
        }
        // Cancelling first stops two animators from writing progress at once.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current progress lets a state change made mid-animation reverse
        // smoothly.
        animator = ValueAnimator.ofFloat(progress, toProgress);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.setDuration(300);
        animator.start();
    }
    private void onAnimationUpdate(ValueAnimator animator) {
        progress = (Float) animator.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area outside the rounded shape stays transparent.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public int getIntrinsicWidth() {
        return maxSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return maxSize;
    }

}
