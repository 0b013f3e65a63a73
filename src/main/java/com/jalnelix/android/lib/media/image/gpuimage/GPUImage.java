/*
 * Drives GPU filtering of a single bitmap, both on screen and off screen. One GPUImageRenderer,
 * built at construction with a plain GPUImageFilter, holds the bitmap, main filter, extra effect
 * filter, rotation and scale type; setters update it and then ask the attached GLTextureView to
 * redraw. processBitmap renders one bitmap into an OffscreenRenderer sized to that bitmap with the
 * current filters, then hands the filters back to the on-screen renderer. The static
 * processBitmaps runs a list of filters through one offscreen surface. Nothing shows until
 * setGLTextureView is called, since requestRender does nothing without a view.
 */
package com.jalnelix.android.lib.media.image.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.WindowManager;

import com.jalnelix.android.lib.media.image.gpuimage.filter.GPUImageFilter;

import java.util.List;

public class GPUImage {

    private GLTextureView      glTextureView;
    private Bitmap             bitmap;
    private ScaleType          scaleType = ScaleType.CENTER_CROP;
    private final GPUImageRenderer renderer;
    private final Context          context;

    /**
     * Instantiates a new GPUImage object.
     * 
     * @param context the context
     */

    public GPUImage(final Context context) {
        // The check runs before any field is set, so a device below OpenGL ES 2.0 never gets a
        // renderer.
        if (!supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        this.context = context;
        renderer = new GPUImageRenderer(new GPUImageFilter());
    }

    private boolean supportsOpenGLES2(final Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0
        // and a 3.0 device (0x30000) also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * Sets the GLTextureView which will display the preview.
     * 
     * @param view the GLTextureView
     */
    public void setGLTextureView(final GLTextureView view) {
        glTextureView = view;
        glTextureView.setEGLContextClientVersion(2);
        glTextureView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glTextureView.setRenderer(renderer);
        glTextureView.setRenderMode(0);
        glTextureView.requestRender();
    }

    public void setBackgroundRgba(float r, float g, float b, float a) {
        renderer.setBackgroundColor(r, g, b, a);
    }

    /**
     * Request the preview to be rendered again.
     */
    public void requestRender() {
        if (glTextureView != null) {
            glTextureView.requestRender();
        }
    }

    /**
     * Sets the filter which should be applied to the image which was (or will
     * be) set by setBitmap(...).
     * 
     * @param filter the new filter
     */
    public void setFilter(final GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    public void setEffect(final GPUImageFilter effect) {
        renderer.setExtraFilter(effect);
        requestRender();
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /**
     * Sets the image on which the filter should be applied.
     * 
     * @param bitmap the new image
     */
    public void setBitmap(final Bitmap bitmap) {
        // Identity check: passing the same Bitmap object again triggers no upload and no redraw,
        // even if its pixels have changed since.
        if (this.bitmap == bitmap) {
            return;
        }
        this.bitmap = bitmap;
        renderer.setImageBitmap(this.bitmap);
        requestRender();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Sets the rotation of the displayed image.
     *
     * @param rotation new rotation
     */
    public void setRotation(final Rotation rotation) {
        renderer.setRotation(rotation);
        requestRender();
    }

    /**
     * Sets the rotation of the displayed image by orientation.
     *
     * @param rotation new rotation
     * @param flipHorizontal is flip horizontal
     * @param flipVertical is flip vertical
     */
    public void setRotationFlipped(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        // Unlike setRotation, this does not request a redraw, so the new orientation appears only
        // on the next render.
        renderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void refresh() {
        renderer.clearTextureId();
        requestRender();
    }

    /**
     * Sets the scale type of the image.
     * 
     * @param scaleType the new scale type
     */
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * After a scale change the texture is dropped and the field forgotten, so the image must be
     * set again; clearing the field also keeps setBitmap's identity check from skipping that same
     * bitmap.
     */
    public void setScaleType(final ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(this.scaleType);
        renderer.clearTextureId();
        bitmap = null;
        requestRender();
    }

    /**
     * Gets the current displayed image with all effects (filter, cropping,
     * rotation, scaling...) processed.
     * 
     * @return the current image with all effects
     */
    public Bitmap getProcessedBitmap() {
        // A bitmap must have been set, because processBitmap reads its width and height.
        return processBitmap(bitmap);
    }

    public Bitmap processBitmap(Bitmap bmp) {
        // With a view attached, the texture is cleared and destroyFilters is queued to run on the
        // render thread before the filters are reused off screen.
        if (glTextureView != null) {
            renderer.clearTextureId();
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    renderer.destroyFilters();
                }
            });
            // requestRender runs while holding the filter's lock, so no notify on that object can
            // happen before wait releases the lock; the call then blocks until the render thread
            // notifies it, and the same is repeated for the extra filter.
            synchronized (renderer.getFilter()) {
                requestRender();
                try {
                    renderer.getFilter().wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (renderer.getExtraFilter()) {
                requestRender();
                try {
                    renderer.getExtraFilter().wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        GPUImageFilter filter = renderer.getFilter();
        GPUImageFilter effect = renderer.getExtraFilter();
        GPUImageRenderer offscreenRenderer = new GPUImageRenderer(filter);
        offscreenRenderer.setExtraFilter(effect);
        offscreenRenderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(), renderer.isFlippedVertically());

        // The offscreen surface takes the bitmap's own size, so a 4000x3000 photo renders at
        // 4000x3000 whatever the view size.
        OffscreenRenderer offscreenGLSurface = new OffscreenRenderer(bmp.getWidth(),bmp.getHeight());
        offscreenGLSurface.setRenderer(offscreenRenderer);

        offscreenRenderer.setImageBitmap(bmp);
        Bitmap result = offscreenGLSurface.getBitmap();
        // Offscreen GL resources are released first; the same filter objects then go back to the
        // on-screen renderer with the current bitmap, so the preview redraws with the filters it
        // had.
        filter.destroy();
        effect.destroy();
        offscreenRenderer.clearTextureId();
        offscreenGLSurface.destroy();

        renderer.setFilter(filter);
        renderer.setExtraFilter(effect);
        if (this.bitmap != null) {
            renderer.setImageBitmap(this.bitmap);
        }
        requestRender();

        return result;
    }

    public static void processBitmaps(Bitmap bmp, List<GPUImageFilter> filters,
            ResultCallback<Bitmap> callback) {
        // An empty list returns at once, without any callback.
        if(filters.isEmpty())return;

        GPUImageRenderer filterRenderer = new GPUImageRenderer(filters.get(0));
        filterRenderer.setImageBitmap(bmp);

        OffscreenRenderer offscreenGLSurface = new OffscreenRenderer(bmp.getWidth(),bmp.getHeight());
        offscreenGLSurface.setRenderer(filterRenderer);
        // One renderer and one surface serve every filter: each filter is swapped in, its result
        // goes to the callback in list order, and it is destroyed right afterwards, so all listed
        // filters are left destroyed.
        for (GPUImageFilter filter : filters) {
            filterRenderer.setFilter(filter);
            callback.onResult(offscreenGLSurface.getBitmap());
            filter.destroy();
        }
        filterRenderer.clearTextureId();
        offscreenGLSurface.destroy();
    }

    void runOnRenderer(Runnable run) {
        renderer.runOnDrawEnd(run);
    }

    /**
     * This interface is used to get the output images of the
     * {@link GPUImage#processBitmaps(Bitmap, List, ResultCallback)}
     * method.
     */
    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    private int getViewWidth() {
        // Uses the renderer's output size when it is non-zero, then the bitmap's size, then the
        // default display's size; getViewHeight follows the same chain.
        if (renderer != null && renderer.getOutputWidth() != 0) {
            return renderer.getOutputWidth();
        } else if (bitmap != null) {
            return bitmap.getWidth();
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getWidth();
        }
    }

    private int getViewHeight() {
        if (renderer != null && renderer.getOutputHeight() != 0) {
            return renderer.getOutputHeight();
        } else if (bitmap != null) {
            return bitmap.getHeight();
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getHeight();
        }
    }

    public Pair<Integer, Integer> getSize() {
        // Reports (0, 0) when no bitmap is set; the renderer's output size is not consulted.
        if (bitmap != null) {
            return new Pair<>(bitmap.getWidth(), bitmap.getHeight());
        }
        else return new Pair<>(0,0);
    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }
}
