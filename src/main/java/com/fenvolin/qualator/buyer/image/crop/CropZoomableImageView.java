package com.fenvolin.qualator.buyer.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.fenvolin.qualator.buyer.R;

/**
 * The picture of the crop screen under CropImageBorderView's frame (full width, below the top
 * padding, as tall as width x aspect ratio). Unlocked, it is dragged and pinched and always covers
 * the frame; locked, it stays where it is and the screen's background takes the frame's mask
 * colour. getCroppedBitmap gives the part under the frame at the output width.
 */
public class CropZoomableImageView extends ImageView {

    public interface OnChangeBackgroundListener {
        void setBackgroundColor(int color);
    }

    private static final int LOCKED_BACKGROUND = Color.parseColor("#FFF8F8F8");
    private static final int UNLOCKED_BACKGROUND = Color.BLACK;

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float aspectRatio = CropImageLayout.DEFAULT_ASPECT_RATIO;
    private int outputWidth = CropImageLayout.DEFAULT_OUTPUT_WIDTH;
    private boolean locked;
    private float lastX;
    private float lastY;
    private OnChangeBackgroundListener backgroundListener;

    public CropZoomableImageView(Context context) {
        this(context, null);
    }

    public CropZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                coverFrame();
                return true;
            }
        });
    }

    public void setOnChangeBackgroundListener(OnChangeBackgroundListener listener) {
        this.backgroundListener = listener;
    }

    public void lock() {
        locked = true;
        if (backgroundListener != null) {
            backgroundListener.setBackgroundColor(LOCKED_BACKGROUND);
        }
    }

    public void unlock() {
        locked = false;
        if (backgroundListener != null) {
            backgroundListener.setBackgroundColor(UNLOCKED_BACKGROUND);
        }
    }

    public void setImage(Bitmap bm, float aspectRatio, int outputWidth) {
        this.bitmap = bm;
        this.aspectRatio = aspectRatio > 0 ? aspectRatio : CropImageLayout.DEFAULT_ASPECT_RATIO;
        this.outputWidth = outputWidth > 0 ? outputWidth : CropImageLayout.DEFAULT_OUTPUT_WIDTH;
        setImageBitmap(bm);
        fitToFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    private void updateFrame() {
        int top = getResources().getDimensionPixelSize(R.dimen.wdb_crop_top_padding);
        frame.set(0, top, getWidth(), top + getWidth() * aspectRatio);
    }

    /** The picture centred on the frame, just covering it. */
    private void fitToFrame() {
        updateFrame();
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                frame.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(matrix);
    }

    private void coverFrame() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        if (bounds.width() < frame.width() || bounds.height() < frame.height()) {
            float grow = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
        }
        float dx = 0, dy = 0;
        if (bounds.left > frame.left) dx = frame.left - bounds.left;
        if (bounds.right < frame.right) dx = frame.right - bounds.right;
        if (bounds.top > frame.top) dy = frame.top - bounds.top;
        if (bounds.bottom < frame.bottom) dy = frame.bottom - bounds.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || bitmap == null) {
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
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    coverFrame();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int other = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The part of the picture under the frame, outputWidth wide and outputWidth x aspect ratio
     * tall; null without a picture.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        updateFrame();
        if (frame.isEmpty()) {
            return null;
        }
        int width = outputWidth;
        int height = Math.max(1, (int) (outputWidth * aspectRatio + 0.5f));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        Matrix draw = new Matrix(matrix);
        draw.postTranslate(-frame.left, -frame.top);
        draw.postScale(width / frame.width(), height / frame.height());
        canvas.drawBitmap(bitmap, draw, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
