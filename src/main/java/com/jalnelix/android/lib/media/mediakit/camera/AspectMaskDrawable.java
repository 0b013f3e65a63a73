/*
 * Paints black bars above and below a centred clear band whose height is the bounds width times
 * the ratio for aspectMode. setAspectMode jumps to the new band height, while animateAspectMode
 * animates it over 300 ms, brackets the change with onLayoutChanging and onLayoutChanged on the
 * attached CameraPreviewLayout and calls shouldChangeAspect before or after the animation.
 */
package com.jalnelix.android.lib.media.mediakit.camera;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AspectMaskDrawable extends Drawable {
    public int aspectMode = 0;//0： 16:9   1:4:3 2:1:1  3:3:4
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maskHeight = 0;
    private int boundsWidth = 0;
    private int boundsHeight = 0;
    private ValueAnimator aspectAnimator;
    private CameraPreviewLayout previewLayout;

    public AspectMaskDrawable() {
        maskPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsWidth = bounds.width();
        boundsHeight = bounds.height();
        // Only when no band height exists yet is the current mode applied; later bound changes
        // keep the band height as it is.
        if (maskHeight == 0) {
            maskHeight = bounds.height();
            setAspectMode(aspectMode);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer math: bounds 1080x1600 with band 1440 give 80-pixel bars; a band taller than the
        // bounds makes the top bar negative so nothing draws, and a band of 0 covers everything.
        canvas.drawRect(0f, 0f, boundsWidth, (boundsHeight - maskHeight) / 2, maskPaint);  //上面遮罩
        canvas.drawRect(0, (boundsHeight + maskHeight) / 2, boundsWidth, boundsHeight, maskPaint);  //下面遮罩
    }

    private void updateMaskHeight(int newHeight) {
        maskHeight = newHeight;
        invalidateSelf();
    }

    public void setPreviewLayout(CameraPreviewLayout previewLayout) {
        this.previewLayout = previewLayout;
    }

    @Override
    public void setAlpha(int i) {
        maskPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.maskPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAspectMode(int next) {
        aspectMode = next;
        updateMaskHeight(computeMaskHeight(next));
    }

    public void animateAspectMode(int next, AspectChangeListener l) {
        int newMaskHeight = computeMaskHeight(next);
        // Without a width or with no height change the mode switches at once, and the listener
        // runs between the two layout notifications.
        if (boundsWidth <= 0 || maskHeight == newMaskHeight) {
            aspectMode = next;
            if (l != null) {
                notifyLayoutChanging();
                l.shouldChangeAspect();
                notifyLayoutChanged();
            }
            return;
        }
        if (aspectAnimator != null && aspectAnimator.isRunning()) {
            // end() jumps the running animation to its last value, so its update listener
            // completes that earlier mode change first.
            aspectAnimator.end();
        }
        aspectAnimator = ValueAnimator.ofInt(maskHeight, newMaskHeight);
        // A lower mode calls the listener before animating, a higher or equal one only on the
        // frame reaching the new height: 2 to 0 calls it first, 0 to 2 last.
        if (next < aspectMode && l != null) {
            l.shouldChangeAspect();
        }

        notifyLayoutChanging();
        aspectAnimator.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            updateMaskHeight(value);
            if (value == newMaskHeight) {
                if (next >= aspectMode && l != null) {
                    l.shouldChangeAspect();
                }
                aspectMode = next;
            }
        });
        notifyLayoutChanged();
        aspectAnimator.setDuration(300);
        aspectAnimator.start();
    }

    private void notifyLayoutChanging() {
        CameraPreviewLayout layout = this.previewLayout;
        if (layout != null) {
            layout.onLayoutChanging();
        }
    }

    private void notifyLayoutChanged() {
        CameraPreviewLayout layout = this.previewLayout;
        if (layout != null) {
            layout.onLayoutChanged();
        }
    }

    /**
     * Modes 0 to 3 scale width by 16/9, 4/3, 1 and 3/4; width 1080 gives 1920, 1440, 1080 and 810,
     * and any other mode gives 0.
     */
    private int computeMaskHeight(int aspectMode) {
        int newMaskHeight = 0;
        if (aspectMode == 0) {
            newMaskHeight = boundsWidth * 16 / 9;
        } else if (aspectMode == 2) {
            newMaskHeight = boundsWidth;
        } else if (aspectMode == 1) {
            newMaskHeight = boundsWidth * 4 / 3;
        } else if (aspectMode == 3) {
            newMaskHeight = boundsWidth * 3 / 4;
        }
        return newMaskHeight;
    }

    public int getBoundsWidth() {
        return boundsWidth;
    }

    public int getBoundsHeight() {
        return boundsHeight;
    }

    public interface AspectChangeListener {
        void shouldChangeAspect();
    }

}
