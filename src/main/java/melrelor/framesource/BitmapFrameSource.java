/*
 * Turns a single still image, given either as a file path or as an in-memory bitmap, into one GL
 * texture that is served again and again as an endless stream of frames. prepare() decodes or
 * scales the image to fit the max width and height, uploads it once, and records the image's full
 * size as the display size and the uploaded size as the texture size. fillSample then hands out
 * that same texture with timestamps that step by frameDurationUs. seekTo moves the frame counter,
 * and release deletes the texture and any surface this class created. The setters must be called
 * before prepare(), and prepare() does nothing once it has succeeded.
 */
package melrelor.framesource;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.v2.extractor.ExtractorInfo;

import java.util.Objects;

import melrelor.holder.BitmapHolder;
import melrelor.holder.StringHolder;
import melrelor.holder.ValueHolder;
import melrelor.image.BitmapUtils;
import melrelor.image.GlUtils;
import melrelor.media4.Surface2;
import melrelor.render2.EglCore;
import melrelor.render2.FixedSizeSurface;

public class BitmapFrameSource implements FrameSource {
    /**
     * Fixed step of 33333 µs (about 30 fps), used both to stamp frames and to turn seek times into
     * frame indices; it is static, so all instances share it.
     */
    private static long frameDurationUs = 33333;
    private boolean prepared = false;
    private boolean ready = false;
    private int displayWidth=0;
    private int displayHeight=0;
    private int textureHeight=0;
    private int textureWidth=0;
    private int maxWidth=-1;
    private int maxHeight=-1;
    private EglCore eglContext;
    private ValueHolder source;
    private FixedSizeSurface renderer;
    /**
     * -1 means no frame has been handed out since construction or release; fillSample raises it to
     * 0 before use.
     */
    private long frameIndex=-1;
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
    @Override
    public void setSource(ValueHolder src) {
        this.source=src;
    }
    @Override
    public void prepare() {
        if(prepared){
            return;
        }
        // Holds the image's full dimensions, which become the display size even when the texture
        // is downsampled.
        Point size=new Point();
        // Set only when this method created the bitmap itself, so a caller-owned bitmap from a
        // BitmapHolder is never recycled here.
        boolean needRecycle=false;
        Bitmap bitmap=null;
        if(source instanceof StringHolder){
            String path=((StringHolder) source).getString();
            // An empty path or an undecodable size returns with prepared still false, so a later
            // prepare() call can try again.
            if(TextUtils.isEmpty(path)){
                return;
            }
            size= BitmapUtils.decodeSize(path);
            if(size.x>0&&size.y>0){
                int sampleSize=BitmapUtils.computeInSampleSize(size.x,size.y,maxWidth,maxHeight);
                bitmap=BitmapUtils.decodeWithSampleSize(path,sampleSize);
                needRecycle=true;
            }else{
                return;
            }
        }else if(source instanceof BitmapHolder){
            bitmap=((BitmapHolder) source).getBitmap();
            if(bitmap!=null && !bitmap.isRecycled()){
                int width= bitmap.getWidth();
                int height=bitmap.getHeight();
                size.x=width;
                size.y=height;
                // Scales by the larger of the two ratios so that both sides fit: for example,
                // 4000x3000 with limits of 1920x1080 gives ratios 2.08 and 2.78, so it scales by
                // 2.78 to about 1440x1080.
                if(maxHeight>0&&maxWidth>0){
                    float w= width*1.f/maxWidth;
                    float h=height*1.f/maxHeight;
                    float scale= Math.max(w,h);
                    if(scale>1){
                        bitmap=BitmapUtils.scaleBitmap(bitmap,(int)(width/scale),(int)(height/scale));
                        needRecycle=true;
                    }
                }
            }
        }
        // This also covers a source that is neither holder type, where bitmap stays null.
        if(bitmap==null||bitmap.isRecycled()){
            ready=false;
            return;
        }
        displayWidth=size.x;
        displayHeight=size.y;
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();
        // When eglContext is not current on this thread, a FixedSizeSurface on it is set up before
        // the texture is created, and it is kept so release() can use it and free it.
        if (!Objects.equals(EGL14.eglGetCurrentContext(), eglContext.getContext())) {
            renderer=new FixedSizeSurface();
            renderer.setEglCore(eglContext);
            renderer.prepare();
            renderer.shareSurface(renderer);
        }
        // The texture is uploaded while the bitmap is still valid; a bitmap that this method
        // created is recycled only afterwards.
        textureId= GlUtils.createTextureFromBitmap(bitmap);
        if(needRecycle){
            BitmapUtils.recycleSafely(bitmap);
        }
        // The format carries the display size, not the texture size.
        format=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,displayWidth,displayHeight);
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
            // Frame n is stamped n*33333 µs, so the third call after a reset gives 66666.
            sample.setTimestamp(frameIndex*frameDurationUs);
            sample.setSize(textureWidth,textureHeight);
            frameIndex++;
        }else{
            // An unprepared source reports -1 for the timestamp and texture id and a 0x0 size.
            sample.setTimestamp(-1);
            sample.setTextureId(-1);
            sample.setSize(0,0);
        }
    }
    @Override
    public void seekTo(long timeUs) {
        // Negative times clamp to 0, and the division rounds down: a seek to 100000 µs gives index
        // 3, so the next frame is stamped 99999. This works even before prepare().
        frameIndex=Math.max(timeUs,0)/frameDurationUs;
    }
    @Override
    public void release() {
        frameIndex=-1;
        prepared=false;
        displayWidth=0;
        displayHeight=0;
        textureWidth=0;
        textureHeight=0;
        ready=false;
        format=null;
        // A texture id of 0 means there is none. When this source made its own renderer,
        // isCurrent() is called on it before the texture is deleted.
        if(textureId>0){
            if(renderer!=null){
                renderer.isCurrent();
            }
            GlUtils.deleteTexture(textureId);
            textureId=0;
        }
        if(renderer!=null){
            renderer.release();
            renderer=null;
        }
    }
    @Override
    public long getDurationUs() {
        // A still image has no end, so the duration is Long.MAX_VALUE.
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
        return displayHeight;
    }

    @Override
    public int getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public int getTextureHeight() {
        return textureHeight;
    }

    @Override
    public int getTextureWidth() {
        return textureWidth;
    }
}
