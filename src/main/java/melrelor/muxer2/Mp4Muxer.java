/*
 * Combines the encoded output of several encoder tracks into one MPEG-4 file, writing first to a
 * working path and moving the result to outputPath when done. Tracks are registered while IDLE,
 * and after that the encoders call back on their own threads. The first onStarted moves the state
 * to STARTING, and each onFormatChanged adds a MediaMuxer track. onBufferAvailable blocks until
 * every registered track has an index, then starts the MediaMuxer and writes samples. The last
 * track to end through onProgress finalizes the file, while onStopped, onFinished or onError end
 * the session without moving it, and all state is guarded by this object's monitor with
 * wait/notifyAll handing off between encoder threads.
 */
package melrelor.muxer2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.recorder.Encoder;
import melrelor.image.FileUtils2;
import melrelor.image.ListUtils;
import melrelor.image.MediaLog;

public class Mp4Muxer implements Encoder.EncoderListener, Muxer {

    /**
     * The state only moves forward: IDLE to STARTING on the first onStarted, STARTING to STARTED
     * when the MediaMuxer starts, and any state to STOPPED when a track ends; no shown code
     * returns it to IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_STOPPED = 3;
    private final String outputPath;
    private List<Encoder> tracks = new CopyOnWriteArrayList<>();
    /**
     * Maps each encoder to its MediaMuxer track index. onFormatChanged adds an encoder once and it
     * is removed when that encoder ends, so the map's size is compared with tracks to decide when
     * to start and with zero to decide when to stop.
     */
    private Map<Encoder, Integer> trackIndexes = new HashMap<>();
    private MuxerListener listener;
    private MediaMuxer muxer;
    /**
     * Set when the constructor fails to create the working path or the MediaMuxer; onStarted
     * rethrows it wrapped in a RuntimeException.
     */
    private Exception error;
    private String workingPath;
    /**
     * Largest presentation time seen so far, in microseconds, so reported progress never goes
     * backwards when samples from different tracks arrive out of order.
     */
    private long lastPtsUs = 0;
    private int state = STATE_IDLE;

    public Mp4Muxer(String outputPath) {
        this.outputPath = outputPath;
        try {
            // On IOException muxer stays null and the exception is kept for onStarted to raise.
            workingPath = FileUtils2.createTempDir(outputPath);
            muxer = new MediaMuxer(workingPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            error = e;
        }
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public void addTrack(Encoder encoder) {
        if (encoder == null) {
            return;
        }
        synchronized (this) {
            // Tracks can only be added before the first encoder reports onStarted; later calls are
            // ignored.
            if (state != STATE_IDLE) {
                return;
            }
            ListUtils.addIfAbsent(tracks, encoder);
            // Registers this muxer as the encoder's callback, so the on* methods below receive
            // that encoder's events.
            encoder.setCallback(this);
            notifyAll();
        }
    }

    @Override
    public synchronized void start6() {
        for (Encoder encoder : tracks) {
            encoder.start6();
        }
    }

    @Override
    public synchronized void pause() {
        for (Encoder encoder : tracks) {
            encoder.pause();
        }
    }

    @Override
    public synchronized void stop() {
        for (Encoder encoder : tracks) {
            encoder.stop();
        }
    }

    @Override
    public synchronized void release() {
        for (Encoder encoder : tracks) {
            encoder.release();
        }
    }

    @Override
    public synchronized boolean isRecording() {
        // STARTING counts as recording, so the ending callbacks release the muxer even when
        // MediaMuxer.start was never called.
        return state == STATE_STARTING || state == STATE_STARTED;
    }

    @Override
    public void onStarted(Encoder encoder) {
        // Checked outside the lock, so the exception is thrown on the encoder's thread; in
        // VideoBufferRecorder it lands in the catch block of run and becomes an onError call.
        if (error != null) {
            throw new RuntimeException(error);
        }
        synchronized (this) {
            // Only the first encoder to start changes the state and notifies the listener; later
            // encoders return here.
            if (state != STATE_IDLE) {
                return;
            }
            state = STATE_STARTING;
            if (listener != null) {
                listener.onMuxerStarted(this);
            }
            notifyAll();
        }
    }

    @Override
    public void onFormatChanged(Encoder encoder, MediaFormat newFormat) {
        synchronized (this) {
            // A second format change from the same encoder is ignored, which keeps one track per
            // encoder.
            if (trackIndexes.containsKey(encoder)) {
                return;
            }
            // Formats that arrive before any onStarted or after STOPPED add no track.
            if (isRecording()) {
                int trackIndex = muxer.addTrack(newFormat);
                if (trackIndex < 0) {
                    throw new IllegalStateException("mux track Index <0");
                }
                trackIndexes.put(encoder, trackIndex);
                notifyAll();
            }
        }
    }

    @Override
    public void onBufferAvailable(Encoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        MediaLog.verbose(encoder.getClass().getSimpleName() + " timeUs: " + bufferInfo.presentationTimeUs);
        Integer trackIndex = null;
        synchronized (this) {
            // With a video and an audio track, the first buffer waits until both encoders have
            // reported a format and trackIndexes holds 2 entries. The thread that then sees equal
            // sizes starts the MediaMuxer, which needs all tracks added before start. An interrupt
            // is only printed and the wait resumes.
            while (state == STATE_STARTING) {
                if (trackIndexes.size() != tracks.size()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    muxer.start();
                    state = STATE_STARTED;
                }
            }
            // Buffers that arrive after STOPPED, or from an encoder with no index, get null and
            // are dropped.
            trackIndex = state == STATE_STARTED ? trackIndexes.get(encoder) : null;
            notifyAll();
        }
        if (trackIndex != null) {
            // The lock was released between the two blocks, so the state is checked again before
            // writing.
            synchronized (this) {
                if (state != STATE_STARTED) {
                    return;
                }
                lastPtsUs = Math.max(lastPtsUs, bufferInfo.presentationTimeUs);
                if (listener != null) {
                    listener.onMuxerProgress(this, lastPtsUs);
                }
                // The write happens while holding the lock, so samples from different encoder
                // threads reach MediaMuxer one at a time.
                muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
            }
        }
    }

    @Override
    public void onProgress(Encoder encoder, long durationUs) {
        synchronized (this) {
            // Each track that ends here removes its index and waits; only the thread that finds
            // the map empty stops the muxer and moves the file, and the others wake to STOPPED and
            // return. If another track ends through onStopped, onFinished or onError instead, the
            // state becomes STOPPED and waiting threads return without finishing the file.
            trackIndexes.remove(encoder);
            while (state == STATE_STARTED) {
                if (trackIndexes.size() != 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    state = STATE_STOPPED;
                    muxer.stop();
                    muxer.release();
                    // The reported duration is the larger of the last written sample time and the
                    // duration passed by the final track.
                    lastPtsUs = Math.max(lastPtsUs, durationUs);
                    // A false result from moveFile is reported through onMuxerError with the
                    // working path instead of onMuxerFinished.
                    if (FileUtils2.moveFile(workingPath, outputPath)) {
                        if (listener != null) {
                            listener.onMuxerFinished(this, outputPath, lastPtsUs);
                        }
                    } else if (listener != null) {
                        listener.onMuxerError(this, new RuntimeException("rename file fail " + workingPath));
                    }
                }
            }
            // Reached in STARTING when the muxer was never started, so the MediaMuxer is only
            // released.
            if (isRecording()) {
                muxer.release();
            }
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    @Override
    public void onStopped(Encoder encoder) {
        synchronized (this) {
            trackIndexes.remove(encoder);
            if (isRecording()) {
                muxer.release();
                if (listener != null) {
                    listener.onMuxerCanceled(this);
                }
            }
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    @Override
    public void onFinished(Encoder encoder) {
        synchronized (this) {
            trackIndexes.remove(encoder);
            if (isRecording()) {
                muxer.release();
                if (listener != null) {
                    listener.onMuxerStopped(this);
                }
            }
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    @Override
    public void onError(Encoder encoder, Exception e) {
        // Tells every encoder to release before the muxer itself is released below; release is
        // synchronized, so it finishes before the block is entered.
        release();
        synchronized (this) {
            trackIndexes.remove(encoder);
            if (isRecording()) {
                // A failure while releasing is only logged, so the error listener is still called.
                try {
                    muxer.release();
                } catch (Exception muxerException) {
                    MediaLog.warnStack(muxerException);
                }
                if (listener != null) {
                    listener.onMuxerError(this, e);
                }
            }
            state = STATE_STOPPED;
            notifyAll();
        }
    }

    @Override
    public void setListener(MuxerListener listener) {
        this.listener = listener;
    }

}
