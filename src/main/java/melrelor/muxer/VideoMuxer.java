/*
 * Writes encoded tracks into an MP4 with MediaMuxer, staging the data in a timestamped temp file
 * in the output's directory. The expected order is startMuxer, then addTrack per track, then
 * markTrackReady per track. The call that brings the ready count to trackCount starts the muxer
 * and wakes the earlier callers blocked in markTrackReady. writeSample writes only while started,
 * and finish(true) stops the muxer and copies the temp file to the output. Shared state is guarded
 * by muxerLock, and any finish releases the muxer and deletes the temp file.
 */
package melrelor.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;

import java.io.File;

import melrelor.image.FileUtils2;
import melrelor.image.MediaLog;

public class VideoMuxer {
    private File tempFile;
    private final File outputFile;
    private MediaMuxer muxer;
    private boolean started = false;
    private Object muxerLock = new Object();
    /**
     * Counts markTrackReady calls; finish resets it to 0.
     */
    private int readyCount = 0;
    /**
     * Number of markTrackReady calls needed before the muxer starts.
     */
    private int trackCount = 1;

    public VideoMuxer(String output) {
        outputFile = new File(output);
        setTrackCount(1);
    }

    public VideoMuxer(String output, int trackCount) {
        outputFile = new File(output);
        setTrackCount(trackCount);
    }

    public void setTrackCount(int trackCount) {
        synchronized (muxerLock) {
            // Ignored once the muxer has started, so the start threshold cannot change
            // mid-recording.
            if (started) return;
            this.trackCount = trackCount;
        }
    }

    public void startMuxer() {
        synchronized (muxerLock) {
            // Does nothing while a muxer exists. If creation fails, muxer and tempFile stay null,
            // so addTrack returns -1, markTrackReady returns, and a later startMuxer tries again.
            if (muxer == null) {
                try {
                    tempFile = new File(outputFile.getParent(), "video_" + System.currentTimeMillis() + "_temp.mp4");
                    if (tempFile.exists()) tempFile.delete();
                    tempFile.createNewFile();
                    muxer = new MediaMuxer(tempFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (Exception e) {
                    muxer = null;
                    tempFile = null;
                }
            }
        }
    }

    public void markTrackReady() {
        boolean wait;
        synchronized (muxerLock) {
            if (started) return;
            if (muxer == null) return;
            wait = true;
            readyCount++;

            // With trackCount 2, the first call raises the count to 1 and waits; the second raises
            // it to 2, starts the muxer and wakes the first.
            if (readyCount >= trackCount) {
                started = true;
                muxer.start();
                muxerLock.notifyAll();
                wait = false;
            }
        }
        // Tracks that are ready early block until the last track starts the muxer
        if (wait) {
            synchronized (muxerLock) {
                try {
                    // Re-checks after each wakeup. An interrupt ends the wait with the stack trace
                    // printed, even if the muxer has not started.
                    while (!started && muxer != null) {
                        muxerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tracks can be added only before start; the result is MediaMuxer's track index, or -1 when
     * started or when no muxer exists.
     */
    public int addTrack(MediaFormat format) {
        synchronized (muxerLock) {
            if (started) return -1;
            if (muxer == null) return -1;
            return muxer.addTrack(format);
        }
    }

    public void writeSample(int track, FrameBuffer mux, long pts) {
        // Drops null, empty or bufferless frames, codec-config buffers and end-of-stream buffers
        // before taking the lock.
        if (mux == null || mux.size <= 0 || mux.getBuffer() == null || (mux.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || (mux.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            return;
        }
        MediaMuxer muxer;
        synchronized (muxerLock) {
            if (!started || this.muxer == null) {
                return;
            }
            // Copied under the lock; the write below takes the lock again, so finish cannot stop or
            // release this muxer mid-write.
            muxer = this.muxer;
        }
        try {
            // Size, offset and flags come from the frame buffer; the timestamp comes from the pts
            // argument.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.size = mux.size;
            info.presentationTimeUs = pts;
            info.offset = mux.offset;
            info.flags = mux.flags;
            synchronized (muxerLock) {
                if (this.muxer == muxer) muxer.writeSampleData(track, mux.getBuffer(), info);
            }
        } catch (Exception e) {
            MediaLog.error(e);
        }
    }

    /**
     * Always returns true; when no muxer exists, it also skips deleting any file.
     */
    public boolean finish(boolean concat) {
        synchronized (muxerLock) {
            // Nothing to finish if the muxer was never created.
            if (muxer == null) return true;

            // Only a concat finish of a started muxer stops it and keeps the result; otherwise the
            // temp file is discarded.
            if (concat && started) {
                // A failed stop or copy is logged, and the muxer is still released and the temp
                // file still deleted.
                try {
                    muxer.stop();
                    FileUtils2.copyFile(tempFile, outputFile);
                } catch (Exception e) {
                    MediaLog.error(e);
                }
            }

            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            FileUtils2.deleteFile(tempFile);
            tempFile = null;
            // Clearing started and readyCount lets a later startMuxer, setTrackCount and the ready
            // sequence run again from the beginning.
            started = false;
            readyCount = 0;

            return true;
        }
    }
}
