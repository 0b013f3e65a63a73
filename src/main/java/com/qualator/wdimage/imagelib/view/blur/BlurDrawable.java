/*
 * Fades a blurred image in and out behind a WdImageView, drawing it with the view's actual scale
 * type and focus point. setImage and dismiss only change a four-state machine and ask for a
 * redraw. draw does the work: it advances the fade fraction by elapsed time, switches state when
 * the fraction reaches 0 or 1, promotes a queued image after a fade-out, and closes references
 * that are no longer needed. Every image reference held here is a clone that this drawable owns
 * and closes.
 */
package com.qualator.wdimage.imagelib.view.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 控制模糊图片显示和隐藏
 */
public class BlurDrawable extends Drawable {

    private enum State {
        DISMISS,
        DISMISSING,
        SHOWING,
        SHOW
    }

    private WdImageView imageView;
    private Paint paint;
    private Matrix matrix;

    /**
     * The image currently drawn; a clone owned and closed by this drawable.
     */
    private CloseableReference<CloseableImage> image;
    /**
     * An image queued while another is on screen; it replaces image only when a fade-out finishes.
     */
    private CloseableReference<CloseableImage> nextImage;

    /**
     * Starts at 0, so the first delta is huge and gets capped at 64 ms.
     */
    private long lastDrawTimeMillis;

    private State state;
    // 最大帧时间差(ms)
    private long maxFrameDeltaMillis = 64;
    // 模糊入场时间(ms)
    private long transitionDurationMillis;
    // 模糊显示(0:不显示 - 1:最大透明度)
    private float fraction;

    public BlurDrawable(WdImageView imageView) {
        this.imageView = imageView;
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        matrix = new Matrix();
        state = State.DISMISS;
        transitionDurationMillis = 1000;
        setFraction(0);
    }

    public void setImage(CloseableReference<CloseableImage> bitmap) {
        switch (state) {
            case DISMISS:
                CloseableReference.closeSafely(image);
                if (bitmap != null) {
                    // Cloning lets the caller close its own reference; from DISMISS a new image
                    // starts fading in at once.
                    image = bitmap.clone();
                    state = State.SHOWING;
                }
                break;
            case SHOW:
            case SHOWING:
            case DISMISSING:
            default:
                CloseableReference.closeSafely(nextImage);
                // Only the latest queued image is kept. It survives the next draw only if the
                // state is SHOWING or DISMISSING by then, because draws in SHOW or DISMISS close
                // it.
                nextImage = bitmap == null ? null : bitmap.clone();
                break;
        }
        invalidateSelf();
    }

    public void dismiss(boolean immediate) {
        if (immediate) {
            setFraction(0);
            releaseImages();
            state = State.DISMISS;
            invalidateSelf();
            return;
        }
        switch (state) {
            case SHOW:
            case SHOWING:
                // The fade-out starts from the current fraction, so a half-shown image takes about
                // half the duration to vanish.
                state = State.DISMISSING;
                invalidateSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // 按实际图片的缩放方式绘制模糊图
        if (image != null && image.isValid() && image.get() instanceof CloseableBitmap) {
            Bitmap bitmap = ((CloseableBitmap) image.get()).getUnderlyingBitmap();
            ScalingUtils.ScaleType scaleType = imageView.getHierarchy().getActualImageScaleType();
            if (scaleType != null) {
                matrix.reset();
                scaleType.getTransform(matrix, getBounds(), bitmap.getWidth(), bitmap.getHeight(),
                        imageView.getActualFocus().x, imageView.getActualFocus().y);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }

        long delta = AnimationUtils.currentAnimationTimeMillis() - lastDrawTimeMillis;
        // After a 500 ms gap the fraction moves by 64/1000 = 0.064 rather than 0.5, so a pause
        // cannot make the fade jump.
        delta = delta > maxFrameDeltaMillis ? maxFrameDeltaMillis : delta;
        lastDrawTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        final float speed;
        boolean stop = false;
        switch (state) {
            case DISMISS:
            case SHOW:
                stop = true;
                speed = 0;
                break;
            case SHOWING:
                speed = 1.0f / transitionDurationMillis;
                break;
            case DISMISSING:
                speed = -1.0f / transitionDurationMillis;
                break;
            default:
                speed = 0;
                break;
        }
        if (!stop) {
            // With the 1000 ms duration and a 16 ms frame, fraction rises by 0.016 per frame while
            // SHOWING.
            float fraction = getFraction() + speed * delta;
            setFraction(fraction);
            if (speed < 0 && fraction <= 0) {
                state = State.DISMISS;
                // A valid queued image becomes current and fades in. Otherwise the state stays
                // DISMISS, and the next draw releases both images.
                if (nextImage != null && nextImage.isValid()) {
                    CloseableReference.closeSafely(image);
                    image = nextImage;
                    nextImage = null;
                    state = State.SHOWING;
                }
            } else if (speed > 0 && fraction >= 1) {
                state = State.SHOW;
            }
            invalidateSelf();
        } else {
            // clear
            CloseableReference.closeSafely(nextImage);
            nextImage = null;
            // Resting in DISMISS means nothing is shown, so both references are closed.
            if (state == State.DISMISS) {
                releaseImages();
            }
        }
    }

    private void setFraction(float fraction) {
        if (fraction > 1) {
            fraction = 1;
        }
        if (fraction < 0) {
            fraction = 0;
        }
        this.fraction = fraction;
        // Fraction maps linearly onto paint alpha, e.g. 0.5 gives 127.
        this.paint.setAlpha((int) (this.fraction * 255));
    }

    private float getFraction() {
        return fraction;
    }

    private void releaseImages() {
        CloseableReference.closeSafely(image);
        CloseableReference.closeSafely(nextImage);
        image = null;
        nextImage = null;
    }

    @Override
    public int getOpacity() {
        // 绘制区域不透明
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setAlpha(int i) {
        // noop
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // noop
    }
}
