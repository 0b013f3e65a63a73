/*
 * Writes encoded samples from several encoders into one MPEG-4 file, first at a temporary path
 * that is renamed to the final path when every track finishes. Encoders join only while idle and
 * install this object as their callback, and start, pause, stop and release just forward to each
 * source. The first onStart moves to the starting state, each onFormatChanged adds a track, and
 * buffer threads block until every source has a track; then one of them starts MediaMuxer. State,
 * the track map and MediaMuxer are all guarded by this object's monitor, with wait and notifyAll
 * coordinating the encoder threads.
 */
package framework.muxing;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import framework.media.MediaEncoder;
import framework.util2.FileUtils;
import framework.util2.ListUtils;
import framework.util2.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mp4Muxer implements MediaEncoder.EncoderListener, Muxer {

    /**
     * States only move forward: idle, then starting at the first onStart, running once every
     * source has a track, and stopped; nothing here sets idle again.
     */
    private static final int STATE_IDLE = 0 ;
    private static final int STATE_STARTING = 1 ;
    private static final int STATE_RUNNING = 2 ;
    private static final int STATE_STOPPED = 3 ;

    private MuxerListener listener ;
    private List<MediaEncoder> sources = new CopyOnWriteArrayList<>();
    /**
     * Track index per encoder; entries leave as sources end, so an empty map while running means
     * all tracks are done.
     */
    private Map<MediaEncoder,Integer> trackIndexes = new HashMap<>();
    /**
     * Largest presentation time written so far, so progress reports never go backwards.
     */
    private long lastTimeUs = 0 ;

    private int state = STATE_IDLE ;
    private final String path;
    private String tempPath;
    private MediaMuxer muxer;
    /**
     * Holds a constructor failure, rethrown when a source starts.
     */
    private Exception error;

    public Mp4Muxer(String path) {
        this.path = path;
        // If the temporary path or MediaMuxer cannot be created, muxer stays null and the error
        // surfaces in onStart rather than here.
        try {
            tempPath = FileUtils.getTempPath(path);
            muxer = new MediaMuxer(tempPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            error = e ;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void addSource(MediaEncoder mediaEncoder) {
        if(mediaEncoder != null){
            synchronized (this){
                // Sources can join only before any has started; later calls are ignored.
                if(state == STATE_IDLE){
                    ListUtils.add(sources , mediaEncoder);
                    mediaEncoder.setCallback(this);
                    // Wakes buffer threads, since they compare the track count with
                    // sources.size().
                    notifyAll();
                }
            }
        }
    }

    @Override
    public synchronized void start() {
        for (MediaEncoder source : sources) {
            source.start();
        }
    }

    @Override
    public synchronized void pause() {
        for (MediaEncoder source : sources) {
            source.pause();
        }
    }

    @Override
    public synchronized void stop() {
        for (MediaEncoder source : sources) {
            source.stop();
        }
    }

    @Override
    public synchronized void release() {
        for (MediaEncoder source : sources) {
            source.release();
        }
    }

    @Override
    public synchronized boolean isRunning(){
        return state == STATE_STARTING || state == STATE_RUNNING;
    }

    @Override
    public void onStart(MediaEncoder mediaEncoder) {
        // Checked before locking and never cleared, so each source's start throws on that source's
        // thread.
        if(error != null){
            throw new RuntimeException(error);
        }
        synchronized (this){
            // Only the first source to start changes the state and tells the listener; later
            // starts fall through.
            if(state == STATE_IDLE){
                state = STATE_STARTING ;
                if(listener!=null){
                    listener.onStart(this);
                }
                notifyAll();
            }
        }
    }

    @Override
    public void onFormatChanged(MediaEncoder mediaEncoder, MediaFormat mediaFormat) {
        synchronized (this){
            // One track per encoder, added only after a source has started; a repeated format
            // change is ignored.
            if(!trackIndexes.containsKey(mediaEncoder)&&isRunning()){
                int index = muxer.addTrack(mediaFormat);
                if(index >= 0){
                    trackIndexes.put(mediaEncoder,index);
                    notifyAll();
                }else{
                    throw new IllegalStateException("mux track Index <0");
                }
            }
        }
    }

    @Override
    public void onBuffer(MediaEncoder mediaEncoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        Logger2.debug(mediaEncoder.getClass().getSimpleName() + " timeUs: "+bufferInfo.presentationTimeUs);
        Integer trackIndex = null ;
        synchronized (this){
            // Worked case: with video and audio sources, a video buffer arriving when only video
            // has a track sees 1 of 2 and waits; audio's format change adds the second and
            // notifies, and the first thread to see 2 of 2 starts MediaMuxer while others find it
            // already running.
            while(state == STATE_STARTING){
                if(trackIndexes.size() != sources.size()){
                    try {
                        // An interrupt is only printed and the loop tests the state again.
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    //开始mux
                    muxer.start();
                    state = STATE_RUNNING ;
                    break;
                }
            }
            // Buffers arriving while idle or stopped get no track index and are dropped.
            if(state == STATE_RUNNING){
                trackIndex = trackIndexes.get(mediaEncoder);
            }
            notifyAll();
        }
        if(trackIndex != null){
            // The lock was released between the two blocks, so the state is checked again in case
            // a source stopped meanwhile.
            synchronized (this){
                if(state != STATE_RUNNING){
                    return;
                }
                lastTimeUs = Math.max(lastTimeUs , bufferInfo.presentationTimeUs);
                if (listener != null) {
                    listener.onProgress(this,lastTimeUs);
                }
                muxer.writeSampleData(trackIndex,byteBuffer,bufferInfo);
            }
        }
    }

    @Override
    public void onProgress(MediaEncoder mediaEncoder, long timeUs) {
        synchronized (this){
            // A source's final callback: its track leaves the map and the thread blocks until
            // every other source has done the same.
            trackIndexes.remove(mediaEncoder);
            while(state == STATE_RUNNING){
                if(trackIndexes.size() == 0){ //all tracks done
                    // The last source to finish stops and releases MediaMuxer, then moves the
                    // temporary file; onComplete fires only if the rename succeeds, otherwise
                    // onError.
                    state = STATE_STOPPED;
                    muxer.stop();
                    muxer.release();
                    lastTimeUs = Math.max(lastTimeUs , timeUs);
                    if(FileUtils.rename(tempPath,path)){
                        if(listener!=null){
                            listener.onComplete(this,path,lastTimeUs);
                        }
                    }else{
                        if(listener!=null){
                            listener.onError(this, new RuntimeException("rename file fail " + tempPath));
                        }
                    }
                    break;
                }else{
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(isRunning()){
                muxer.release();
            }
            state = STATE_STOPPED ;
            // Threads still waiting in this loop or in onBuffer wake into the stopped state and
            // return.
            notifyAll();
        }
    }

    @Override
    public void onStop(MediaEncoder mediaEncoder) {
        synchronized (this){
            // Ending this way releases MediaMuxer without stop(), and the temporary file is not
            // renamed to the final path.
            trackIndexes.remove(mediaEncoder);
            if(isRunning()){
                muxer.release();
                if (listener != null) {
                    listener.onStop(this);
                }
            }
            state = STATE_STOPPED ;
            notifyAll();
        }
    }

    @Override
    public void onRelease(MediaEncoder mediaEncoder) {
        synchronized (this){
            trackIndexes.remove(mediaEncoder);
            if(isRunning()){
                muxer.release();
                if(listener!=null){
                    listener.onCancel(this);
                }
            }
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    @Override
    public void onError(MediaEncoder mediaEncoder, Exception e) {
        // Releases every source first so the remaining encoders end as well.
        release();
        synchronized (this){
            trackIndexes.remove(mediaEncoder);
            if(isRunning()){
                // Guarded so a failure while releasing MediaMuxer is only logged and the listener
                // still gets the original error.
                try {
                    muxer.release();
                } catch (Exception e1) {
                    Logger2.error(e1);
                }
                if(listener!=null){
                    listener.onError(this,e);
                }
            }
            state = STATE_STOPPED ;
            notifyAll();
        }
    }

    @Override
    public void setListener(MuxerListener listener) {
        this.listener = listener;
    }
}
