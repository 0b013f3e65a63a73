package com.jalnelix.android.lib.media.image.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.OutputStream;

import melrelor.crop.CropResultCallback;
import melrelor.crop.CropSaveCallback;

/**
 * The picture under the crop frame. It keeps the picture covering the frame (between its fitting
 * scale and max scale multiplier times that), and cuts out and saves what the frame shows.
 */
public class CropImageView extends TransformImageView {

    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    protected final RectF cropRect = new RectF();
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private float maxScaleMultiplier = 10f;
    private float initScale;
    private long wrapAnimDuration = 500;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private CropBoundsChangeListener cropBoundsChangeListener;
    private ValueAnimator wrapAnimator;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        this.cropBoundsChangeListener = listener;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        this.wrapAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    /**
     * The scale at which the picture just covers the frame; 0 until both are known.
     */
    public float getInitScale() {
        return initScale;
    }

    public float getMinScale() {
        return initScale;
    }

    public float getMaxScale() {
        return initScale * maxScaleMultiplier;
    }

    /**
     * The frame's width to height; 0 (SOURCE_IMAGE_ASPECT_RATIO) means the picture's own.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (getViewBitmap() != null) {
            updateCropBounds();
        }
    }

    public float getTargetAspectRatio() {
        Bitmap bitmap = getViewBitmap();
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO && bitmap != null && bitmap.getHeight() > 0) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return targetAspectRatio;
    }

    /**
     * Tells the frame the ratio to lay itself out with.
     */
    public void updateCropBounds() {
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(getTargetAspectRatio());
        }
    }

    /**
     * The frame's rect in this view; the picture is placed to cover it the first time.
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (getViewBitmap() == null || cropRect.isEmpty()) {
            return;
        }
        if (initScale <= 0) {
            resetImage();
        } else {
            calculateInitScale();
            setImageToWrapCropBounds(false);
        }
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        initScale = 0;
        updateCropBounds();
        if (!cropRect.isEmpty()) {
            resetImage();
        }
    }

    private void calculateInitScale() {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        initScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    /**
     * Places the picture at its fitting scale, centred in the frame.
     */
    public void resetImage() {
        cancelAllAnimations();
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        calculateInitScale();
        currentImageMatrix.reset();
        currentImageMatrix.postScale(initScale, initScale);
        currentImageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * initScale / 2f,
                cropRect.centerY() - bitmap.getHeight() * initScale / 2f);
        setImageMatrix(currentImageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
            transformImageListener.onRotate(getCurrentAngle());
        }
    }

    public void resetImageTransform() {
        resetImage();
    }

    /**
     * Puts the picture at the given scale and offset (a saved crop).
     */
    public void applyTransform(float scale, float translateX, float translateY) {
        if (scale <= 0) {
            return;
        }
        cancelAllAnimations();
        currentImageMatrix.reset();
        currentImageMatrix.postScale(scale, scale);
        currentImageMatrix.postTranslate(translateX, translateY);
        setImageMatrix(currentImageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
        }
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Scales the picture up to cover the frame if it does not, then moves it so no empty area is
     * left in the frame; animated over the wrap duration when asked.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        if (getViewBitmap() == null || cropRect.isEmpty()) {
            return;
        }
        cancelAllAnimations();
        RectF bounds = getImageBounds();
        float needScale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        final float deltaScale = needScale > 1f ? needScale : 1f;
        // Where the bounds land after the scale about the frame's centre.
        Matrix scaled = new Matrix();
        scaled.setScale(deltaScale, deltaScale, cropRect.centerX(), cropRect.centerY());
        RectF after = new RectF(bounds);
        scaled.mapRect(after);
        float dx = 0;
        float dy = 0;
        if (after.left > cropRect.left) {
            dx = cropRect.left - after.left;
        } else if (after.right < cropRect.right) {
            dx = cropRect.right - after.right;
        }
        if (after.top > cropRect.top) {
            dy = cropRect.top - after.top;
        } else if (after.bottom < cropRect.bottom) {
            dy = cropRect.bottom - after.bottom;
        }
        final float totalDx = dx;
        final float totalDy = dy;
        if (deltaScale == 1f && dx == 0 && dy == 0) {
            return;
        }
        if (!animate || wrapAnimDuration <= 0) {
            postScale(deltaScale, cropRect.centerX(), cropRect.centerY());
            postTranslate(totalDx, totalDy);
            return;
        }
        final Matrix start = new Matrix(currentImageMatrix);
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        wrapAnimator.setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float s = 1f + (deltaScale - 1f) * f;
            currentImageMatrix.set(start);
            currentImageMatrix.postScale(s, s, cropRect.centerX(), cropRect.centerY());
            currentImageMatrix.postTranslate(totalDx * f, totalDy * f);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        });
        wrapAnimator.start();
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, final CropResultCallback callback) {
        cropAndSaveImage(format, quality, new CropSaveCallback() {
            @Override
            public void onCropSaved(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                callback.onCropSuccess(resultUri, offsetX, offsetY, imageWidth, imageHeight);
            }

            @Override
            public void onCropFailed(Throwable t) {
                callback.onCropFailure(t);
            }
        });
    }

    /**
     * Draws what the frame shows, at the decoded picture's resolution (no larger than the max
     * result size), and writes it to the output uri off the main thread.
     */
    public void cropAndSaveImage(final Bitmap.CompressFormat format, final int quality, final CropSaveCallback callback) {
        cancelAllAnimations();
        final Bitmap source = getViewBitmap();
        final Uri output = getImageOutputUri();
        if (source == null || output == null || cropRect.isEmpty()) {
            callback.onCropFailed(new IllegalStateException("no picture or crop frame"));
            return;
        }
        final float scale = getCurrentScale();
        float outScale = 1f / scale;
        int width = Math.round(cropRect.width() * outScale);
        int height = Math.round(cropRect.height() * outScale);
        if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0
                && (width > maxResultImageSizeX || height > maxResultImageSizeY)) {
            float limit = Math.min(maxResultImageSizeX / (float) width, maxResultImageSizeY / (float) height);
            outScale *= limit;
            width = Math.round(width * limit);
            height = Math.round(height * limit);
        }
        final Matrix drawMatrix = new Matrix(currentImageMatrix);
        drawMatrix.postTranslate(-cropRect.left, -cropRect.top);
        drawMatrix.postScale(outScale, outScale);
        final int offsetX = Math.round((cropRect.left - getTranslatedX()) / scale);
        final int offsetY = Math.round((cropRect.top - getTranslatedY()) / scale);
        final int outWidth = Math.max(1, width);
        final int outHeight = Math.max(1, height);
        VExecutorManager.INSTANCE.io().execute(() -> {
            try {
                Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                new Canvas(result).drawBitmap(source, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                try (OutputStream out = getContext().getContentResolver().openOutputStream(output)) {
                    if (out == null || !result.compress(format, quality, out)) {
                        throw new java.io.IOException("cannot write " + output);
                    }
                }
                mainHandler.post(() -> callback.onCropSaved(output, offsetX, offsetY, outWidth, outHeight));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onCropFailed(e));
            }
        });
    }
}
