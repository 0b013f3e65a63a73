/*
 * Wraps a GLTextureView and its GPUImage in a FrameLayout so filtered images can be placed in
 * layouts. Most setters delegate straight to GPUImage. The view itself adds an optional
 * width-to-height ratio enforced in onMeasure and converts background colors to GL floats. It also
 * provides captureBitmap, which reads the rendered frame back from the render thread.
 */
package com.jalnelix.android.lib.media.image.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import melrelor.image.MediaLog;

public class GPUImageView extends FrameLayout {
    private GLTextureView glTextureView;
    private GPUImage gpuImage;
    private float ratio;

    public GPUImageView(Context context) {
        super(context);
        init(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GPUImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public GPUImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Color channels of 0–255 become GL floats of 0–1; for example, 0xFF808080 gives r, g and
        // b of 128/255 ≈ 0.502 and an alpha of 1.
        setBackgroundRgba(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    public void setBackgroundRgba(float r, float g, float b, float a) {
        gpuImage.setBackgroundRgba(r, g, b, a);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // refresh clears the renderer texture and redraws, while requestLayout makes onMeasure
        // apply the new ratio.
        gpuImage.refresh();
        requestLayout();
    }

    public GPUImage.ScaleType getScaleType() {
        return gpuImage.getScaleType();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void requestRender() {
        glTextureView.requestRender();
    }

    public void setRotation(Rotation rotation) {
        gpuImage.setRotation(rotation);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public void setEffect(GPUImageFilter effect) {
        gpuImage.setEffect(effect);
    }

    public GPUImageFilter getFilter() {
        return gpuImage.getRenderer().getFilter();
    }

    public GPUImageFilter getEffect() {
        return gpuImage.getRenderer().getExtraFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        // Every view draw also asks the GL view to render, so invalidating this layout refreshes
        // the GL content too.
        requestRender();
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // ratio is width over height, and one side shrinks to fit the offered box: 1080x1920 with
        // ratio 0.75 gives 1080/0.75 = 1440 < 1920, so height becomes 1440, while 1080x800 with
        // ratio 1 makes width 800; both sides are then forced to EXACTLY whatever the incoming
        // modes were.
        if (ratio != 0) {
            if ((float) width / ratio < height) {
                height = Math.round((float) width / ratio);
            } else {
                width = Math.round((float) height * ratio);
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImage2(Bitmap bmp, boolean clone) {
        Bitmap copy = bmp;
        // With clone set, a fresh immutable copy is shown, so later changes to the caller's bitmap
        // do not reach the view, and GPUImage.setBitmap's identity check never skips it.
        if (clone && bmp != null) {
            copy = bmp.copy(bmp.getConfig(), false);
        }
        gpuImage.setBitmap(copy);
        requestLayout();
    }

    public Bitmap captureBitmap() throws InterruptedException {
        final Semaphore semaphore = new Semaphore(0);
        final int width = glTextureView.getMeasuredWidth();
        final int height = glTextureView.getMeasuredHeight();
        // The size comes from the texture view's last measurement; the runnable fills this array
        // on the render thread, and the semaphore signals when it is done.
        final int[] pixels = new int[width * height];
        long now = System.currentTimeMillis();
        MediaLog.info("<><> capture start");
        gpuImage.runOnRenderer(new Runnable() {
            @Override
            public void run() {
                IntBuffer buffer = IntBuffer.allocate(width * height);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                int[] pixelsArray = buffer.array();

                // flip rows vertically: GL origin is bottom-left
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        // For example, with a height of 3, source row 0 lands in row 2 and row 2
                        // in row 0, while columns keep their positions.
                        pixels[(height - i - 1) * width + j] = pixelsArray[i * width + j];
                    }
                }
                semaphore.release();
            }
        });
        // The read is queued through runOnRenderer, so a render has to be requested for it to run.
        requestRender();
        try {
            // Waits at most 200 ms; if the render thread has not released the semaphore by then,
            // null is returned and no bitmap is built.
            boolean acquired = semaphore.tryAcquire(1, 200, TimeUnit.MILLISECONDS);
            MediaLog.info("<><> capture end " + (System.currentTimeMillis() - now));
            if (acquired) {
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
                return bmp;
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            return null;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        boolean opaque = false;
        glTextureView = new GLTextureView(context, attrs);
        glTextureView.setOpaque(opaque);
        // In layout edit mode the GL view is not added and no GPUImage is created, so gpuImage
        // stays null and the delegating methods cannot be used there.
        if (!isInEditMode()) {
            addView(glTextureView);
            gpuImage = new GPUImage(context);
            gpuImage.setGLTextureView(glTextureView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, the view's outline follows its bounds.
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
    }
}
