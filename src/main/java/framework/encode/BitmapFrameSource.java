/*
 * Turns one still image, given as a file path or as an in-memory Bitmap, into an endless video
 * source that always hands out the same GL texture. prepare decodes or scales the image to fit the
 * max output size, uploads it once as a texture on the shared EGL context and builds an H.264
 * format from the source size. fillFrame then stamps each request with the frame index times a
 * fixed frame duration, and seek moves that index. setEglContext must be called before prepare,
 * and release deletes the texture and any private surface.
 */
package framework.encode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.SampleInfo;

import framework.egl.EglCore;
import framework.egl.PbufferSurface;
import framework.frame.Quad;
import framework.source.BitmapImageSource;
import framework.source.ImageSource;
import framework.source.PathImageSource;
import framework.util2.BitmapUtils;
import framework.util2.GlUtils;

import java.util.Objects;

/**
 * 图片驱动源，Bitmap和图片
 */
public class BitmapFrameSource implements FrameSource {

    private MediaFormat format;
    private boolean prepared = false;
    private boolean ready = false;
    /**
     * Size of the source image in pixels, reported by getWidth and getHeight and used for the
     * format; the uploaded bitmap may be smaller.
     */
    private int width = 0;
    private int height = 0;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    private int textureId;
    private int maxWidth = -1;                 //最大输出宽高
    private int maxHeight = -1;
    private ImageSource source;
    /**
     * Private pbuffer surface, created in prepare only when the shared context is not current on
     * the calling thread; release makes it current again so the texture is deleted in that
     * context.
     */
    private PbufferSurface renderer;

    /**
     * About 1/30 s, so frame n gets timestamp n * 33333.
     */
    private static long frameDurationUs = 33333;
    /**
     * -1 means no frame has been handed out yet; fillFrame treats any negative value as 0.
     */
    private long frameIndex = -1;
    private EglCore eglContext;

    @Override
    public void setEglContext(EglCore glCore) {
        this.eglContext = glCore;
    }

    @Override
    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    @Override
    public void setMaxHeight(int height) {
        maxHeight = height;
    }

    @Override
    public void setSource(ImageSource src) {
        source = src;
    }

    @Override
    public void setRotation(int index) {
    }

    @Override
    public void prepare() {
        if (prepared) {
            return;
        }
        Bitmap bmp = null;
        Point size = new Point();
        boolean recycle = false;
        if (source instanceof PathImageSource) {
            String path = ((PathImageSource) source).getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            size = BitmapUtils.getImageSize(path);
            if (size.x <= 0 || size.y <= 0) {
                return;
            }

            // For a path, sampled decoding keeps the decoded bitmap near the max size; that bitmap
            // is created here, so it is recycled after upload.
            int sampleSize = BitmapUtils.calculateSampleSize(size.x, size.y, maxWidth, maxHeight);
            bmp = BitmapUtils.decodeFile(path, sampleSize);
            recycle = true;
        } else if (source instanceof BitmapImageSource) {
            bmp = ((BitmapImageSource) source).getBitmap();
            if (bmp == null || bmp.isRecycled()) {
                ready = false;
                return;
            }
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            size.x = w;
            size.y = h;

            // Example: a 4000x3000 bitmap with a 1920x1080 limit gives v = max(2.08, 2.78) = 2.78
            // and a 1440x1080 copy with the same aspect. Only the scaled copy is recycled, and a
            // caller bitmap left unscaled is untouched. size keeps 4000x3000.
            if (maxHeight > 0 && maxWidth > 0) {
                float v = Math.max(1f * w / maxWidth, 1f * h / maxHeight);
                if (v > 1) {
                    w = (int) (w / v);
                    h = (int) (h / v);
                    bmp = BitmapUtils.scale(bmp, w, h);
                    recycle = true;
                }
            }
        }

        // Every failure path returns with prepared still false, so a later prepare call can try
        // again.
        if (bmp == null || bmp.isRecycled()) {
            ready = false;
            return;
        }
        width = size.x;
        height = size.y;

        bitmapWidth = bmp.getWidth();
        bitmapHeight = bmp.getHeight();

        // Creating the texture needs a current context, so a private pbuffer is made current only
        // when the shared context is not already current here.
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglContext.getContext())) {
            renderer = new PbufferSurface();
            renderer.setEglCore(eglContext);
            renderer.create();
            renderer.makeCurrent();
        }
        textureId = GlUtils.createTexture(bmp);

        if (recycle) {
            BitmapUtils.recycle(bmp);
        }

        format = MediaFormat.createVideoFormat("video/avc", width, height);
        ready = true;
        prepared = true;
    }

    @Override
    public void fillFrame(Quad quad) {
        if (!prepared) {
            quad.setTimestamp(-1);
            quad.setTextureId(-1);
            quad.setSize(0, 0);
            return;
        }
        if (frameIndex < 0) {
            frameIndex = 0;
        }
        quad.setTextureId(textureId);
        quad.setTimestamp(frameIndex * frameDurationUs);
        quad.setSize(bitmapWidth, bitmapHeight);
        frameIndex += 1;
    }

    @Override
    public void seek(long timeUs) {
        // Negative times clamp to frame 0, and the division rounds down, so seeking to 100000
        // gives index 3 and timestamp 99999.
        frameIndex = Math.max(timeUs, 0) / frameDurationUs;
    }

    @Override
    public void release() {
        frameIndex = -1;
        prepared = false;
        width = 0;
        height = 0;
        bitmapWidth = 0;
        bitmapHeight = 0;
        ready = false;
        this.format = null;
        if (textureId > 0) {
            if (renderer != null) {
                renderer.makeCurrent();
            }
            GlUtils.deleteTexture(textureId);
            textureId = 0;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public MediaFormat getFormat() {
        return format;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public long getDurationUs() {
        return Long.MAX_VALUE;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getOutputHeight() {
        return bitmapHeight;
    }

    @Override
    public int getOutputWidth() {
        return bitmapWidth;
    }

    @Override
    public SampleInfo getExtractor() {
        return null;
    }

}
