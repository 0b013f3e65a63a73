/*
 * Encodes GL textures queued by a producer into AVC video on its own thread, drawing each into the
 * encoder's input surface through a shared EGL context and passing encoded buffers to the
 * callback. queueFrame appends a texture id and timestamp under this object's lock; the worker
 * drains them, drops frames too close to the last drawn one and stamps kept frames with a time
 * scaled by speed. pause, stop and release all end the run and differ only in the flag set, which
 * picks the final callback. After the worker exits, stopRequested stays true, so start() will not
 * launch it again.
 */
package framework.recording;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import framework.codec2.CodecController;
import framework.codec2.CodecEncoder;
import framework.filter.GlFilter;
import melrelor.egl.EglCore;
import melrelor.egl.EglWindowSurface;
import melrelor.interpolator.GlUtil;
import framework.util2.MediaFormatUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class VideoBufferRecorder implements VideoFrameSink, CodecController.OutputFormatListener, Runnable {
    private static final int DEFAULT_FRAME_RATE = 30;

    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * 33333 µs at the default 30 fps; frames closer together than this, after speed scaling, are
     * dropped.
     */
    private final long frameIntervalUs;
    private final float speed;
    private final EGLContext sharedContext;
    private EncoderListener listener;

    private boolean started = false ;
    private boolean stopRequested = false ;

    /**
     * Parallel queues: one frame's texture id and timestamp sit at the same position in each.
     */
    private Queue<Integer> frameIndexes = new LinkedList<>();
    private Queue<Long> frameTimes = new LinkedList<>();
    /**
     * finishing (set by pause) ends with onProgress, aborted (set by release) with onStop, and any
     * other ending, stop included, with onRelease.
     */
    private boolean finishing = false;
    private boolean aborted = false;
    private boolean cancelled = false;

    public VideoBufferRecorder(int width, int height, EGLContext context){
        this(width,height,context,1.0f);
    }

    public VideoBufferRecorder(int width, int height, EGLContext context, float speed){
        this.width = width;
        this.height = height;
        this.sharedContext = context;
        this.frameRate = DEFAULT_FRAME_RATE ;
        this.frameIntervalUs = 1000000/frameRate;
        this.speed = speed ;
    }

    @Override
    public synchronized void start(){
        // stopRequested stays true after the worker exits, so a finished recorder cannot be
        // restarted.
        if(stopRequested || started){
            return;
        }
        // Set before the thread launches so queueFrame accepts frames at once.
        started = true ;
        ShadowThread.setThreadName(ShadowThread.newThread(this, "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.video.VideoBufferRecordImpl"), "\u200bcom.jalnelix.android.lib.media.mediakit.camera.recorder.video.VideoBufferRecordImpl").start();
    }

    @Override
    public synchronized void pause() {
        if(!isRunning()){
            return;
        }
        finishing = true ;
        stopRequested = true ;
        // Wakes the worker if it waits for frames, so it sees the stop and signals end of stream.
        notifyAll();
    }


    @Override
    public synchronized void stop(){
        if(!isRunning()){
            return;
        }
        stopRequested = true ;
        cancelled = true ;
        notifyAll();
    }

    @Override
    public synchronized void release(){
        if(!isRunning()){
            return;
        }
        stopRequested = true;
        aborted = true ;
        notifyAll();
    }

    @Override
    public synchronized  boolean isRunning(){
        return started && !stopRequested;
    }

    @Override
    public void queueFrame(int textureId, long timestamp) {
         // Negative values are rejected because run uses -1 to mean no frame was taken.
         if(textureId<0||timestamp<0){
             return;
         }
        synchronized (this){
            if(isRunning()){
                frameIndexes.offer(textureId);
                frameTimes.offer(timestamp);
                notifyAll();
            }
        }
    }

    @Override
    public void run() {
        // Android priority -10 is above the default 0, favouring this encoding thread.
        android.os.Process.setThreadPriority(-10);

        CodecEncoder encoder = null ;
        EglCore eglCore = null;
        EglWindowSurface eglWindowSurface = null;

        try {
            // Reported before the encoder exists, so Mp4Muxer reaches its starting state first.
            if(listener!=null){
                listener.onStart(this);
            }

            final FloatBuffer vertexBuffer = GlUtil.createFloatBuffer(GlUtil.VERTEX_COORDS);
            final FloatBuffer texBuffer = GlUtil.createFloatBuffer(GlUtil.TEXTURE_COORDS);

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            encoder = new CodecEncoder();
            encoder.configure(mediaFormat);
            encoder.setOutputFormatListener(this);
            encoder.start();

            int viewWidth = MediaFormatUtils.getWidth(mediaFormat) ;
            int viewHeight = MediaFormatUtils.getHeight(mediaFormat);

            // Sharing the producer's EGL context lets the queued texture ids be drawn here.
            eglCore = new EglCore(sharedContext,1);
            eglWindowSurface = new EglWindowSurface(eglCore,encoder.getInputSurface(),true);
            eglWindowSurface.makeCurrent();

            GlFilter filter = new GlFilter();
            filter.setInputSize(viewWidth, viewHeight);
            filter.setOutputSize(viewWidth, viewHeight);

            long lastTimeUs = 0;
            long timeUs = 0;
            long startTimeUs = -1 ;

            // Each pass takes at most one frame, then drains whatever output the encoder has
            // ready.
            while (true) {
                int frameIndex = -1;
                long frameTime = -1;
                synchronized (this) {
                    if (frameIndexes.size() > 0 && frameTimes.size() > 0) {
                        frameIndex = frameIndexes.remove();
                        frameTime = frameTimes.remove();
                    } else {
                        if (isRunning()) {
                            wait();
                        } else {
                            // Once stopped with no frames left, end of stream is signalled on each
                            // pass until the encoder reports it has finished.
                            encoder.signalEndOfInputStream();
                        }
                    }
                }
                // Gaps are divided by 1000 before comparing with frameIntervalUs. At speed 1,
                // frames 33,333,333 apart give 33333, not below the interval, so each is kept; at
                // speed 2 the gap scales to 16666.5, so every other frame is dropped and the next
                // gap, 33333, passes.
                if (frameIndex >= 0 && frameTime >= 0 && ((frameTime - lastTimeUs)/1000/speed) >= frameIntervalUs) {
                    if (startTimeUs < 0) {
                        startTimeUs = frameTime ;
                    }
                    // Counted from the first drawn frame and divided by speed, so at speed 2 a
                    // frame captured 2 s after the first is stamped 1 s.
                    timeUs = (long) ((frameTime - startTimeUs)/speed);

                    eglWindowSurface.makeCurrent();
                    // draw the frame
                    filter.draw(frameIndex,vertexBuffer,texBuffer);
                    //swap
                    eglWindowSurface.setPresentationTime(timeUs);
                    eglWindowSurface.swapBuffers();
                    lastTimeUs = frameTime;
                }

                encoder.drainOutput();
                Queue<Integer> indexes = encoder.getOutputBufferIndexes();
                while (indexes.size() > 0) {
                    // element() leaves the index in place, so this loop relies on
                    // releaseOutputBuffer taking it out of the returned queue.
                    int outIndex = indexes.element();
                    ByteBuffer buffer = encoder.getOutputBuffer(outIndex);
                    // Position and limit are then narrowed to the sample's bytes, called through
                    // Buffer to avoid the ByteBuffer overrides added in newer Java versions.
                    MediaCodec.BufferInfo bufferInfo = encoder.getOutputBufferInfo(outIndex);
                    ((Buffer) buffer).position(bufferInfo.offset);
                    ((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
                    if(listener!=null){
                        listener.onBuffer(this,buffer,bufferInfo);
                    }
                    encoder.releaseOutputBuffer(outIndex);
                }
                // the encoder reports state 8 once it has finished
                if (encoder.getState() == 8) {
                    break;
                }
            }

            if(listener!=null){
                // The final time divided by 1000 goes out through onProgress, which Mp4Muxer
                // treats as this source being done.
                if(finishing){
                    listener.onProgress(this,timeUs/1000);
                }else if(aborted){
                    listener.onStop(this);
                }else{
                    listener.onRelease(this);
                }
            }
        }catch (Exception e){
            // Any failure in setup, drawing or draining reports onError, and Mp4Muxer then
            // releases all sources.
            if(listener!=null){
                listener.onError(this,e);
            }
        }finally {
            // Encoder, window surface and EGL core are released in that order however the loop
            // ended.
            if(encoder !=null){
                encoder.release();
            }
            if(eglWindowSurface !=null){
                eglWindowSurface.release();
            }
            if(eglCore != null){
                eglCore.release();
            }
            synchronized (this) {
                // started returns to false while stopRequested stays true, which blocks any later
                // start().
                stopRequested = true;
                started = false;
                finishing = false;
                cancelled = false;
                aborted = false;
                frameIndexes.clear();
                frameTimes.clear();
                notifyAll();
            }
        }
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {
        // Relays the encoder's output format so the muxer can add this track.
        if(listener !=null){
            listener.onFormatChanged(this,mediaFormat);
        }
    }

    @Override
    public void setCallback(EncoderListener callback) {
        this.listener = callback ;
    }
}
