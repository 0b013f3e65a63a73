/*
 * Drives one recording at a time. start6 builds a new Mp4Muxer with a VideoBufferRecorder and,
 * unless audio is disabled, an AudioBufferRecorder, and the control methods forward to that muxer.
 * Muxer callbacks arrive on encoder threads: they store the result, clear the current muxer
 * through reset, and repost notifications to the main thread through mainHandler. pause blocks its
 * caller until the muxer finishes or fails, then reports onSuccess, and width, height, EGL
 * context, speed and the audio setting are read only when start6 builds the tracks.
 */
package melrelor.recorder;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.mediakit.camera.recorder.audio.AudioBufferRecorder;

import java.io.File;

import melrelor.video.VideoBufferRecorder;
import melrelor.video.VideoTrack;
import melrelor.muxer2.Mp4Muxer;
import melrelor.muxer2.Muxer;
import melrelor.image.MediaLog;

public class RecordController implements Recorder2, Muxer.MuxerListener {

    private Recorder2.RecorderListener listener;
    private Handler mainHandler;
    private String outputPath;
    /**
     * Non-null while a recording is active; volatile because pause polls it while reset clears it
     * from a callback thread.
     */
    private volatile Muxer muxer;
    private String finalPath;

    private int width;
    private int height;
    private EGLContext eglContext;
    private VideoTrack videoTrack;
    private long durationUs;
    /**
     * Set by pause and read only to log how long finishing took.
     */
    long stopTimeMs = 0;

    private float speed = 1.f;
    private boolean audioEnabled = true;

    public RecordController() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    @Override
    public void setOutputFile(File outputFile) {
        if (outputFile != null) {
            this.outputPath = outputFile.getAbsolutePath();
        }
    }

    @Override
    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    @Override
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public synchronized void setMaxDuration(int idx, long maxDurationUs) {
        VideoTrack track = videoTrack;
        if (track != null) {
            track.writeFrame(idx, maxDurationUs);
        }
    }

    @Override
    public synchronized void start6() {
        // A second start6 during a recording is ignored.
        if (muxer != null) {
            return;
        }
        String outputPath = this.outputPath;
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = Recorder2.newOutputFile();
        }
        Muxer muxer = new Mp4Muxer(outputPath);
        muxer.setListener(this);
        VideoTrack videoTrack = new VideoBufferRecorder(width, height, eglContext, speed);
        AudioBufferRecorder audioTrack = new AudioBufferRecorder(speed);
        // Tracks must be added before start6, because Mp4Muxer ignores addTrack once an encoder
        // has reported onStarted.
        muxer.addTrack(videoTrack);
        if (audioEnabled) {
            muxer.addTrack(audioTrack);
        }
        muxer.start6();
        // start6 holds the lock, so a reset from an early callback waits until both fields are set
        // here.
        this.videoTrack = videoTrack;
        this.muxer = muxer;
    }

    @Override
    public void pause() {
        synchronized (this) {
            if (muxer != null) {
                stopTimeMs = System.currentTimeMillis();
                muxer.pause();
                // wait(100) releases the monitor, so reset can run on a callback thread and clear
                // muxer; the loop ends after the muxer finishes, is cancelled or fails.
                while (muxer != null) {
                    try {
                        synchronized (this) {
                            this.wait(100);
                        }
                    } catch (Exception ignore) {
                    }
                }
                // durationUs is positive only after onMuxerFinished, so a cancelled or failed
                // recording reports no success.
                if (listener != null && durationUs > 0) {
                    listener.onSuccess(this, durationUs, finalPath);
                }
                finalPath = null;
                // Reset to -1 so a later pause without a finished file reports nothing.
                durationUs = -1;
                muxer = null;
            }
            videoTrack = null;
        }
    }

    @Override
    public synchronized void stop() {
        if (muxer != null) {
            muxer.stop();
            // The reference is dropped without waiting; later callbacks from that muxer still pass
            // reset(ended) because muxer is null.
            muxer = null;
        }
        videoTrack = null;
    }

    @Override
    public synchronized void release() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        videoTrack = null;
    }

    @Override
    public synchronized boolean isRecording() {
        // False both between recordings and while the muxer is still waiting for its tracks to
        // start.
        return muxer != null && muxer.isRecording();
    }

    @Override
    public void setListener(Recorder2.RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMuxerStarted(Muxer muxer) {
        mainHandler.post(() -> notifyStarted());
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    @Override
    public void onMuxerProgress(Muxer muxer, long ptsUs) {
        mainHandler.post(() -> notifyProgress(ptsUs));
    }

    private void notifyProgress(long ptsUs) {
        if (listener != null) {
            listener.onProgress(this, ptsUs);
        }
    }

    @Override
    public void onMuxerFinished(Muxer muxer, String path, long durationUs) {
        MediaLog.verbose(getClass().getSimpleName() + " success path: " + path + " stop loading time" + (System.currentTimeMillis() - stopTimeMs)/1000f + "s");
        synchronized (this) {
            // Stored under the lock so that pause reads both values together after its loop.
            this.durationUs = durationUs;
            finalPath = path;
        }
        reset(muxer);
    }

    @Override
    public void onMuxerCanceled(Muxer muxer) {
        reset(muxer);
    }

    @Override
    public void onMuxerStopped(Muxer muxer) {
        // reset empties the handler queue, so it runs before the post or the stop notification
        // would be dropped.
        reset(muxer);
        mainHandler.post(() -> notifyStopped());
    }

    private void notifyStopped() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    @Override
    public void onMuxerError(Muxer muxer, Exception e) {
        MediaLog.verbose(getClass().getSimpleName() + " fail path : " + muxer.getOutputPath() + " /n" + Log.getStackTraceString(e));
        // Resets first for the same reason as onMuxerStopped, then posts the error to the main
        // thread.
        reset(muxer);
        mainHandler.post(() -> notifyError(e));
    }

    private void notifyError(Exception e) {
        if (listener != null) {
            listener.onError(this, e);
        }
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        // Zero and negative speeds are ignored; the value reaches the tracks on the next start6.
        if (speed <= 0) {
            return;
        }
        this.speed = speed;
    }

    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    private void reset() {
        // Drops every pending notification for the ended recording, such as queued progress, then
        // clears the fields and wakes the wait in pause.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            muxer = null;
            videoTrack = null;
            notifyAll();
        }
    }

    private synchronized void reset(Muxer ended) {
        // A callback from an earlier muxer leaves the current recording untouched.
        if (muxer != null && muxer != ended) {
            return;
        }
        reset();
    }
}
