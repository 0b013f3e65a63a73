package com.jalnelix.android.lib.media.image.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image view whose picture is placed by a matrix (scale, move, rotate). It decodes the picture
 * from a uri, no larger than the max bitmap size, and tells a listener when it is loaded and how
 * it is scaled and turned.
 */
public class TransformImageView extends AppCompatImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * The crop screen's name for the same listener.
     */
    public interface TransformListener extends TransformImageListener {
    }

    protected final Matrix currentImageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected TransformImageListener transformImageListener;
    protected boolean bitmapLaidOut;
    private int maxBitmapSize;
    private Uri imageInputUri;
    private Uri imageOutputUri;
    private int imageOriginWidth;
    private int imageOriginHeight;
    private Bitmap bitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.transformImageListener = listener;
    }

    /**
     * 0 means the screen's larger side.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        this.maxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        if (maxBitmapSize <= 0) {
            maxBitmapSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
        }
        return maxBitmapSize;
    }

    /**
     * Decodes the input off the main thread; the picture shows, and the listener hears of it, on
     * the main thread.
     */
    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        if (imageUri == null) {
            throw new IllegalArgumentException("input uri is null");
        }
        imageInputUri = imageUri;
        imageOutputUri = outputUri;
        final ContentResolver resolver = getContext().getContentResolver();
        final int maxSize = getMaxBitmapSize();
        VExecutorManager.INSTANCE.io().execute(() -> {
            try {
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(imageUri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                int sample = 1;
                while (bounds.outWidth / sample > maxSize || bounds.outHeight / sample > maxSize) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                final Bitmap decoded;
                try (InputStream in = resolver.openInputStream(imageUri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IOException("cannot decode " + imageUri);
                }
                mainHandler.post(() -> {
                    imageOriginWidth = bounds.outWidth;
                    imageOriginHeight = bounds.outHeight;
                    bitmapLaidOut = false;
                    setImageBitmap(decoded);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (transformImageListener != null) {
                        transformImageListener.onLoadFailure(e);
                    }
                });
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        if (bm != null && getWidth() > 0 && getHeight() > 0) {
            layoutImage();
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ((changed || !bitmapLaidOut) && bitmap != null) {
            layoutImage();
        }
    }

    private void layoutImage() {
        bitmapLaidOut = true;
        onImageLaidOut();
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    /**
     * Called once the picture and the view both have a size; places the picture.
     */
    protected void onImageLaidOut() {
        currentImageMatrix.reset();
        setImageMatrix(currentImageMatrix);
    }

    public Bitmap getViewBitmap() {
        return bitmap;
    }

    public Uri getImageInputUri() {
        return imageInputUri;
    }

    public Uri getImageOutputUri() {
        return imageOutputUri;
    }

    public int getImageOriginWidth() {
        return imageOriginWidth;
    }

    public int getImageOriginHeight() {
        return imageOriginHeight;
    }

    public float getCurrentScale() {
        currentImageMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        currentImageMatrix.getValues(matrixValues);
        return (float) -(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public float getTranslatedX() {
        currentImageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    public float getTranslatedY() {
        currentImageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * The picture's rect on screen.
     */
    public RectF getImageBounds() {
        RectF rect = new RectF();
        if (bitmap != null) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            currentImageMatrix.mapRect(rect);
        }
        return rect;
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            currentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentImageMatrix);
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onRotate(getCurrentAngle());
            }
        }
    }
}
