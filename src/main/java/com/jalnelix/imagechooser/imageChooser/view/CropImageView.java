package com.jalnelix.imagechooser.imageChooser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture under a crop frame (rectangle or circle) in the middle of the view; the picture
 * is dragged and pinched under the frame, never leaving it uncovered. saveBitmapToFile writes the
 * part under the frame to a JPEG (PNG for a circle) off the main thread and reports back on it.
 * Animated pictures (a list of frames) are played and cropped at the frame shown.
 */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveComplete(File file);

        void onBitmapSaveFailed(File file);
    }

    private static final long FRAME_MILLIS = 100;

    private final Matrix imageMatrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focusRect = new RectF();
    private final Path focusPath = new Path();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;

    private Style style = Style.RECTANGLE;
    private int focusWidth = 250;
    private int focusHeight = 250;
    private Bitmap bitmap;
    private List<Bitmap> frames;
    private int frameIndex;
    private float lastX;
    private float lastY;
    private boolean saving;
    private OnBitmapSaveCompleteListener listener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frames != null && !frames.isEmpty()) {
                frameIndex = (frameIndex + 1) % frames.size();
                bitmap = frames.get(frameIndex);
                CropImageView.super.setImageBitmap(bitmap);
                setImageMatrix(imageMatrix);
                mainHandler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(0xAF000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        this.style = style == null ? Style.RECTANGLE : style;
        invalidate();
    }

    public Style getFocusStyle() {
        return style;
    }

    public void setFocusWidth(int width) {
        this.focusWidth = width;
        resetMatrix();
    }

    public void setFocusHeight(int height) {
        this.focusHeight = height;
        resetMatrix();
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        stopFrames();
        frames = null;
        bitmap = bm;
        super.setImageBitmap(bm);
        resetMatrix();
    }

    /** The frames of an animated picture, played in turn. */
    public void setImageBitmaps(List<Bitmap> bitmaps) {
        stopFrames();
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        frames = new ArrayList<>(bitmaps);
        frameIndex = 0;
        bitmap = frames.get(0);
        super.setImageBitmap(bitmap);
        resetMatrix();
        if (frames.size() > 1) {
            mainHandler.postDelayed(nextFrame, FRAME_MILLIS);
        }
    }

    /** The bitmap turned by degree clockwise (the same one when degree is 0 or it is null). */
    public Bitmap rotate(Bitmap source, int degree) {
        if (source == null || degree % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (rotated != source && source != bitmap) {
            source.recycle();
        }
        return rotated;
    }

    private void stopFrames() {
        mainHandler.removeCallbacks(nextFrame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void updateFocusRect() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float w = Math.min(focusWidth, getWidth());
        float h = Math.min(focusHeight, getHeight());
        focusRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    /** The picture centred, just covering the frame. */
    private void resetMatrix() {
        updateFocusRect();
        if (bitmap == null || getWidth() == 0 || focusRect.isEmpty()) {
            return;
        }
        float scale = Math.max(focusRect.width() / bitmap.getWidth(), focusRect.height() / bitmap.getHeight());
        scale = Math.max(scale, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        return bounds;
    }

    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF bounds = imageBounds();
        if (bounds.width() < focusRect.width() || bounds.height() < focusRect.height()) {
            float grow = Math.max(focusRect.width() / bounds.width(), focusRect.height() / bounds.height());
            imageMatrix.postScale(grow, grow, focusRect.centerX(), focusRect.centerY());
            bounds = imageBounds();
        }
        float dx = 0, dy = 0;
        if (bounds.left > focusRect.left) dx = focusRect.left - bounds.left;
        if (bounds.right < focusRect.right) dx = focusRect.right - bounds.right;
        if (bounds.top > focusRect.top) dy = focusRect.top - bounds.top;
        if (bounds.bottom < focusRect.bottom) dy = focusRect.bottom - bounds.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || saving) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateFocusRect();
        focusPath.reset();
        if (style == Style.CIRCLE) {
            focusPath.addCircle(focusRect.centerX(), focusRect.centerY(),
                    Math.min(focusRect.width(), focusRect.height()) / 2f, Path.Direction.CCW);
        } else {
            focusPath.addRect(focusRect, Path.Direction.CCW);
        }
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.clipPath(focusPath, android.graphics.Region.Op.DIFFERENCE);
        canvas.drawPaint(maskPaint);
        canvas.restore();
        canvas.drawPath(focusPath, borderPaint);
    }

    /**
     * The part of the picture under the frame, outWidth x outHeight; with isSaveRectangle the
     * frame's own proportions are kept inside that size.
     */
    public Bitmap getCropBitmap(int outWidth, int outHeight, boolean isSaveRectangle) {
        if (bitmap == null || focusRect.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF source = new RectF(focusRect);
        inverse.mapRect(source);
        int w = outWidth > 0 ? outWidth : (int) focusRect.width();
        int h = outHeight > 0 ? outHeight : (int) focusRect.height();
        if (isSaveRectangle) {
            float ratio = focusRect.width() / focusRect.height();
            if ((float) w / h > ratio) {
                w = Math.round(h * ratio);
            } else {
                h = Math.round(w / ratio);
            }
        }
        Bitmap out = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix draw = new Matrix();
        draw.setRectToRect(source, new RectF(0, 0, out.getWidth(), out.getHeight()), Matrix.ScaleToFit.FILL);
        if (style == Style.CIRCLE) {
            Path clip = new Path();
            clip.addCircle(out.getWidth() / 2f, out.getHeight() / 2f, Math.min(out.getWidth(), out.getHeight()) / 2f,
                    Path.Direction.CCW);
            canvas.clipPath(clip);
        }
        canvas.drawBitmap(bitmap, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    public void saveBitmapToFile(File folder, int outWidth, int outHeight, boolean isSaveRectangle) {
        if (saving) {
            return;
        }
        saving = true;
        final Bitmap crop = getCropBitmap(outWidth, outHeight, isSaveRectangle);
        final boolean png = style == Style.CIRCLE;
        final File file = new File(folder, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (crop != null) {
                    OutputStream out = null;
                    try {
                        if (folder != null && !folder.exists()) {
                            folder.mkdirs();
                        }
                        out = new FileOutputStream(file);
                        ok = crop.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                    } catch (Exception e) {
                        ok = false;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ignore) {
                            }
                        }
                        crop.recycle();
                    }
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saving = false;
                        if (listener != null) {
                            if (success) {
                                listener.onBitmapSaveComplete(file);
                            } else {
                                listener.onBitmapSaveFailed(file);
                            }
                        }
                    }
                });
            }
        }, "CropImageView-save").start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFrames();
    }
}
