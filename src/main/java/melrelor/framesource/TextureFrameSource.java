/*
 * Provides a blank, transparent RGBA texture of exactly maxWidth x maxHeight and serves it as an
 * endless stream of frames. prepare() needs both limits to be positive. It creates a
 * FixedSizeSurface of that size on the given EGL core, allocates the texture, and clears it
 * through a temporary framebuffer. fillSample returns that texture with timestamps that step by
 * 33333 µs, seekTo moves the frame counter, and release frees the texture and the surface. The
 * source holder is ignored.
 */
package melrelor.framesource;

import android.media.MediaFormat;
import android.opengl.GLES20;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.ExtractorInfo;

import melrelor.holder.ValueHolder;
import melrelor.image.GlUtils;
import melrelor.media4.Surface2;
import melrelor.render2.EglCore;
import melrelor.render2.FixedSizeSurface;

public class TextureFrameSource implements FrameSource {
    private static long frameDurationUs = 33333;
    private boolean prepared = false;
    private boolean ready = false;
    private int height=0;
    private int width=0;
    private int maxWidth=-1;
    private int maxHeight=-1;
    private EglCore eglContext;
    private FixedSizeSurface renderer;
    /**
     * Starts at 0 here and becomes -1 after release; fillSample treats a negative value as 0.
     */
    private long frameIndex=0;
    private MediaFormat format;
    private int textureId;

    @Override
    public void setEglContext(EglCore eglCoreContext) {
        this.eglContext=eglCoreContext;
    }
    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth=maxWidth;
    }
    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight=maxHeight;
    }
    /**
     * Any source is ignored; the content depends only on the size limits.
     */
    @Override
    public void setSource(ValueHolder src) {

    }
    @Override
    public void prepare() {
        if(prepared){
            return;
        }
        // Both limits become the texture size, so each must be positive; otherwise prepared stays
        // false.
        if(maxHeight<=0){
            ready=false;
            return;
        }
        if(maxWidth<=0){
            ready=false;
            return;
        }
        width=maxWidth;
        height=maxHeight;
        renderer=new FixedSizeSurface();
        renderer.setWidth(width);
        renderer.setHeight(height);
        renderer.setEglCore(eglContext);
        renderer.prepare();
        renderer.shareSurface(renderer);
        // glTexImage2D below allocates width x height RGBA storage with null data, so the content
        // is undefined until the clear that follows.
        this.textureId = GlUtils.createTexture();
        // This framebuffer exists only to clear the texture to transparent black. It is unbound
        // and deleted afterwards, so later drawing goes to the default framebuffer.
        int surfaceFrameBuffer = GlUtils.createFramebuffer();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, surfaceFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glFlush();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.deleteFramebuffer(surfaceFrameBuffer);
        // The format describes the texture size with the AVC mime type.
        this.format=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
        prepared=true;
        ready=true;
    }
    @Override
    public ExtractorInfo getExtractor() {
        return null;
    }
    @Override
    public void setRotation(int rotation) {
    }
    @Override
    public void fillSample(Surface2 sample) {
        if(prepared){
            if(frameIndex<0){
                frameIndex=0;
            }
            sample.setTextureId(textureId);
            // Frame n is stamped n*33333 µs; for example, the fourth call gives 99999.
            sample.setTimestamp(frameIndex*frameDurationUs);
            sample.setSize(width,height);
            frameIndex++;
        }else{
            sample.setTimestamp(-1);
            sample.setTextureId(-1);
            sample.setSize(0,0);
        }
    }
    @Override
    public void seekTo(long timeUs) {
        // Rounds down, and negative times clamp to 0: a seek to 50000 gives index 1, so the next
        // frame is stamped 33333.
        frameIndex=Math.max(timeUs,0)/frameDurationUs;
    }
    @Override
    public void release() {
        frameIndex=-1;
        // The texture is deleted only when a renderer exists, after isCurrent() is called on it.
        if(renderer!=null){
            renderer.isCurrent();
            GlUtils.deleteTexture(textureId);
        }
        textureId=-1;
        prepared=false;
        width=0;
        height=0;
        ready=false;
        format=null;
        if(renderer!=null){
            renderer.release();
            renderer=null;
        }
    }
    @Override
    public long getDurationUs() {
        // A blank frame has no end, so the duration is Long.MAX_VALUE.
        return Long.MAX_VALUE;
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
    public int getDisplayHeight() {
        return height;
    }
    @Override
    public int getDisplayWidth() {
        return width;
    }
    @Override
    public int getTextureHeight() {
        return height;
    }
    @Override
    public int getTextureWidth() {
        return width;
    }
}
