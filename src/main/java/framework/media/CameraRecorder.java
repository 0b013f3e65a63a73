/*
 * Records GL textures and audio into one MP4. start builds an Mp4Muxer with two sources: a
 * VideoBufferRecorder that pushFrame feeds and an AudioFilter, both set to the current speed. The
 * muxer's callbacks clear the shared encoder and frame-sink fields under this object's monitor and
 * wake any waiter. Start, progress, error and cancel events are posted to the main looper. pause
 * blocks its caller until the muxer has finished, then reports onComplete itself on that thread.
 * Size, EGL context, speed and output path must be set before start, which reads them once.
 */
package framework.media;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.mediakit.camera.recorder.audio.AudioFilter;

import framework.muxing.Mp4Muxer;
import framework.muxing.Muxer;
import framework.recording.VideoBufferRecorder;
import framework.recording.VideoFrameSink;
import framework.util2.Logger2;

import java.io.File;

public class CameraRecorder implements VideoRecorder, Muxer.MuxerListener {

    private String outputPath;
    /**
     * Non-null from start until stop, release or a muxer callback clears it; pause loops until
     * this becomes null.
     */
    private volatile Muxer encoder;
    private String resultPath;

    private int width, height;
    private VideoFrameSink glFilter;
    /**
     * Written by the muxer's onComplete and read by pause; pause reports only a value above 0 and
     * then resets it to -1.
     */
    private long duration;

    private EGLContext eglContext;
    long startTime = 0;

    private RecorderListener listener;

    /**
     * Main-looper handler, so listener events other than onComplete reach the listener on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private float speed = 1;

    @Override
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void setOutputFile(File file) {
        if (file == null) {
            return;
        }
        this.outputPath = file.getAbsolutePath();
    }

    @Override
    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    @Override
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public synchronized void pushFrame(int textureId, long timestampNanos) {
        if (null != glFilter) {
            glFilter.queueFrame(textureId, timestampNanos);
        }
    }

    @Override
    public synchronized void start() {
        if (null != encoder) {
            return;
        }

        // An empty or null path falls back to a new file from createRecordFile.
        String path = TextUtils.isEmpty(outputPath) ? VideoRecorder.createRecordFile() : outputPath;

        encoder = new Mp4Muxer(path);
        encoder.setListener(this);

        // Width, height, EGL context and speed are captured here, so later setter calls affect
        // only the next start.
        VideoBufferRecorder recorder = new VideoBufferRecorder(width, height, eglContext, speed);
        AudioFilter filter = new AudioFilter(speed);
        encoder.addSource(recorder);
        encoder.addSource(filter);
        encoder.start();
        // Set only after the muxer has started; pushFrame shares this monitor, so no frame is
        // pushed in between.
        glFilter = recorder;
    }

    @Override
    public void pause() {
        synchronized (this) {
            if (null != encoder) {
                // wait() releases this monitor, which releaseEncoder needs in order to clear
                // encoder. The loop re-checks at least every 100 ms.
                // The onComplete log measures how long finishing took from this time.
                startTime = System.currentTimeMillis();
                encoder.pause();

                while (encoder != null) {
                    try {
                        synchronized (this) {
                            wait(100);
                        }
                    } catch (Exception e) {
                    }
                }
                
                // Example: the muxer reports 4200 ms, so duration is 4200 and the listener gets
                // 4200 with resultPath; if the muxer ended through stop, cancel or error instead,
                // duration is not above 0 and nothing is reported here.
                if (null != listener && duration > 0) {
                    listener.onComplete(this, duration, resultPath);
                }
                resultPath = null;
                duration = -1;
                encoder = null;
            }

            glFilter = null;
        }
    }

    @Override
    public synchronized void stop() {
        if (null != encoder) {
            encoder.stop();
            encoder = null;
        }

        glFilter = null;
    }

    @Override
    public synchronized void release() {
        if (null != encoder) {
            encoder.release();
            encoder = null;
        }

        glFilter = null;
    }

    @Override
    public synchronized boolean isRunning() {
        // True only while a muxer exists and says it is running.
        return null != encoder && encoder.isRunning();
    }

    @Override
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(Muxer muxer) {
        handler.post(() -> dispatchStart());
    }

    @Override
    public void onProgress(Muxer muxer, long timeMs) {
        handler.post(() -> dispatchProgress(timeMs));
    }

    @Override
    public void onComplete(Muxer muxer, String outputPath, long durationMs) {
        Logger2.log(getClass().getSimpleName() + " success path: " + outputPath + " stop loading time" + (System.currentTimeMillis() - startTime) / (float) 1_000 + "s");
        synchronized (this) {
            duration = durationMs;
            resultPath = outputPath;
        }
        releaseEncoder(muxer);
    }

    @Override
    public void onStop(Muxer muxer) {
        releaseEncoder(muxer);
    }

    @Override
    public void onCancel(Muxer muxer) {
        releaseEncoder(muxer);
        handler.post(() -> dispatchStop());
    }

    private void dispatchStop() {
        RecorderListener listener = this.listener;
        if (null != listener) {
            listener.onStop(this);
        }
    }

    @Override
    public void onError(Muxer muxer, Exception e) {
        Logger2.log(getClass().getSimpleName() + " fail path : " + muxer.getPath() + " /n" + Log.getStackTraceString(e));
        releaseEncoder(muxer);
        handler.post(() -> dispatchError(e));
    }

    private void dispatchError(Exception e) {
        RecorderListener listener = this.listener;
        if (null != listener) {
            listener.onError(this, e);
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }

        this.speed = speed;
    }

    private void dispatchStart() {
        RecorderListener listener = this.listener;
        if (null != listener) {
            listener.onStart(this);
        }
    }

    private void dispatchProgress(long timeMs) {
        RecorderListener listener = this.listener;
        if (null != listener) {
            listener.onProgress(this, timeMs);
        }
    }

    private void releaseEncoder() {
        // Drops start and progress posts still queued; onCancel and onError post their event after
        // this call, so those events are kept.
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            this.encoder = null;
            this.glFilter = null;
            notifyAll();
        }
    }

    private synchronized void releaseEncoder(Muxer muxer) {
        // A callback from an earlier muxer leaves the current recording untouched.
        if (null != encoder && encoder != muxer) {
            return;
        }
        releaseEncoder();
    }
}
