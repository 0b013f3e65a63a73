/*
 * Draws a solid-filled rounded square that morphs between a 55dp shape with half-size corners,
 * which is a circle, and a smaller 32dp square with 3dp corners. A progress value from 0 to 1
 * drives both the side length and the corner radius. animateToState animates progress over 300 ms,
 * and each frame invalidates the drawable so draw rebuilds the path. The shape stays centred in a
 * size-by-size box, which is also the intrinsic width and height.
 */
package com.jalnelix.android.wdb.ar.ui;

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

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.ar.util.DensityUtil;

public class MorphRoundRectDrawable extends Drawable {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;
    private ValueAnimator animator;
    private int minSize = 0;
    private int size = 0;
    private int cornerRadius = 2;
    private Paint paint;
    private float progress = 0;
    float[] radii = new float[8];
    RectF bounds = new RectF();
    private Context context;
    private Path path;

    public MorphRoundRectDrawable() {
        context = WDUT.getApplication();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#f2263f"));
        path = new Path();
        size = DensityUtil.dp2px(context, 55);
        minSize = DensityUtil.dp2px(context, 32);
        cornerRadius = DensityUtil.dp2px(context, 3);
    }

    @Override public void draw(Canvas canvas) {
        path.reset();
        // Worked example: with size 110 px, minSize 64 px and cornerRadius 6 px, progress 0.5
        // gives s = 110 - 46 * 0.5 = 87. The bounds then run from 11.5 to 98.5, and each radius is
        // 43.5 - (43.5 - 6) * 0.5 = 24.75. The coordinates are measured from the canvas origin,
        // not from getBounds().
        float s = size - (size - minSize) * progress;
        bounds.left = (size - s) / 2;
        bounds.top = bounds.left;
        bounds.right = (size + s) / 2;
        bounds.bottom = bounds.right;
        // All eight entries, an x and y radius for each of the four corners, get the same value,
        // so every corner rounds equally.
        for (int i = 0; i < radii.length; i++) {
            radii[i] = s / 2 - (s / 2 - cornerRadius) * progress;
        }
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override public int getIntrinsicWidth() {
        return size;
    }

    @Override public int getIntrinsicHeight() {
        return size;
    }

    /**
     * Any state other than the two constants animates to 0, the same as STATE_NORMAL. The running
     * animator is cancelled and the new one starts from the current progress, so reversing
     * mid-animation continues from the current shape instead of jumping.
     */
    public void animateToState(int state) {
        float to = 0;
        switch (state) {
            case STATE_NORMAL:
                to = 0;
                break;
            case STATE_ACTIVE:
                to = 1;
                break;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, to);
        animator.addUpdateListener((ValueAnimator animation) -> {
            updateProgress(animation);
        });
        animator.setDuration(300);
        animator.start();
    }

    private void updateProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidateSelf();
    }
}
