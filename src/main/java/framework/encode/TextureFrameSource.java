/*
 * Supplies a blank, transparent RGBA texture sized exactly to the max size as an endless video
 * source. prepare creates a private pbuffer surface on the shared EGL context, allocates the
 * texture and clears it through a temporary framebuffer. fillFrame then returns that texture with
 * timestamps that step by a fixed frame duration, and seek moves the frame index. setMaxWidth,
 * setMaxHeight and setEglContext must be called before prepare.
 */
package framework.encode;

import android.media.MediaFormat;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.SampleInfo;

import framework.egl.EglCore;
import framework.egl.PbufferSurface;
import framework.frame.Quad;
import framework.source.ImageSource;
import framework.util2.GlUtils;

public class TextureFrameSource implements FrameSource {

    private MediaFormat format;
    private boolean prepared = false;
    private boolean ready = false;
    private int width = 0;
    private int height = 0;
    private int textureId;
    private int maxWidth = -1;                 //最大输出宽高
    private int maxHeight = -1;
    /**
     * Starts at 0; release sets it to -1, which fillFrame treats as 0.
     */
    private long frameIndex = 0;
    private PbufferSurface renderer;

    private EglCore eglContext;
    /**
     * About 1/30 s per frame, so frame 3 gets timestamp 99999.
     */
    private static long frameDurationUs = 33333;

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

    /**
     * The source is ignored; the content depends only on the max size.
     */
    @Override
    public void setSource(ImageSource src) {

    }

    @Override
    public void setRotation(int value) {
    }

    @Override
    public void prepare() {
        if (prepared) {
            return;
        }

        // Both limits must be positive because they become the texture size; otherwise the source
        // stays unprepared and can be prepared again later.
        if (maxWidth <= 0 || maxHeight <= 0) {
            ready = false;
            return;
        }

        width = maxWidth;
        height = maxHeight;

        renderer = new PbufferSurface();
        renderer.setWidth(width);
        renderer.setHeight(height);
        renderer.setEglCore(eglContext);
        renderer.create();
        // The pbuffer is made current so the texture and framebuffer calls below run in the shared
        // context.
        renderer.makeCurrent();

        textureId = GlUtils.createTexture();
        // Passing null data allocates storage without contents, which is why the texture is
        // cleared next.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // clear the empty texture to transparent black
        int framebuffer = GlUtils.createFramebuffer();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glFlush();
        // Binding 0 restores the default framebuffer before the temporary one is deleted; the
        // texture keeps the cleared pixels.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.deleteFramebuffer(framebuffer);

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

        quad.setTextureId(this.textureId);
        quad.setTimestamp(frameIndex * frameDurationUs);
        quad.setSize(width, height);

        frameIndex += 1;
    }

    @Override
    public void seek(long timeUs) {
        // Negative times clamp to 0, and the division rounds down, so 70000 maps to frame 2.
        frameIndex = Math.max(timeUs, 0) / frameDurationUs;
    }

    @Override
    public void release() {
        frameIndex = -1;
        // The texture is deleted only while the private surface it was created under is current.
        if (renderer != null) {
            renderer.makeCurrent();
            GlUtils.deleteTexture(textureId);
        }
        textureId = -1;
        prepared = false;
        width = 0;
        height = 0;
        ready = false;
        this.format = null;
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
    public long getDurationUs() {
        return Long.MAX_VALUE;
    }

    @Override
    public boolean isReady() {
        return ready;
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
        return height;
    }

    @Override
    public int getOutputWidth() {
        return width;
    }


    @Override
    public SampleInfo getExtractor() {
        return null;
    }

}
