/*
 * Writes encoded samples into an MP4 through MediaMuxer, using a temp file beside the output that
 * is copied over on a successful finish. Callers prepare, add each stream with addTrack, then call
 * awaitStart, which blocks until requiredTracks callers have arrived and then starts the muxer.
 * writeFrame passes samples through until finish stops the muxer, copies the file, releases it and
 * deletes the temp file. Every piece of state is read and changed under muxerLock, so encoder
 * threads can make these calls concurrently.
 */
package framework.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;

import framework.util2.FileUtils;
import framework.util2.Logger2;

import java.io.File;

public class VideoMuxer {

    private MediaMuxer muxer;
    private final File outputFile;
    private File tempFile;
    private boolean started = false;
    private Object muxerLock = new Object();
    private int trackCount = 0;
    /**
     * Number of awaitStart calls needed before the muxer starts; it cannot change once started.
     */
    private int requiredTracks = 1;

    public VideoMuxer(String name) {
        outputFile = new File(name);
        setRequiredTracks(1);
    }

    public VideoMuxer(String name, int tracks) {
        outputFile = new File(name);
        setRequiredTracks(tracks);
    }

    public void setRequiredTracks(int tracks) {
        synchronized (muxerLock) {
            if (started) {
                return;
            }
            requiredTracks = tracks;
        }
    }
    public void prepare() {
        synchronized (muxerLock) {
            if (muxer == null) {
                try {
                    // Timestamped name in the output's directory; outputFile only receives the
                    // data on a successful finish.
                    tempFile = new File(outputFile.getParent(), "video_" + System.currentTimeMillis() + "_temp.mp4");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    muxer = new MediaMuxer(tempFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
                catch (Exception ex) {
                    // With muxer left null, later calls do nothing: awaitStart and writeFrame
                    // return, addTrack gives -1 and finish returns true.
                    muxer = null;
                    tempFile = null;
                }
            }
        }
    }

    public void awaitStart() {
        boolean wait = false;
        synchronized (muxerLock) {
            if (started) {
                return;
            }
            if (muxer == null) {
                return;
            }
            // Each call counts as one track arriving; with requiredTracks 2, the first caller
            // waits and the second starts the muxer and wakes it.
            trackCount++;
            if (trackCount >= requiredTracks) {
                started = true;
                muxer.start();
                muxerLock.notifyAll();
            } else {
                wait = true;
            }
        }
        if (wait) {
            synchronized (muxerLock) {
                try {
                    // The loop rechecks started after each wake-up; an interrupt ends the wait
                    // without the muxer having started.
                    while (!started && muxer != null) {
                        muxerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int addTrack(MediaFormat format) {
        synchronized (muxerLock) {
            // Tracks can only be added before start; afterwards, or without a muxer, -1 is
            // returned.
            if (!started && muxer != null) {
                return muxer.addTrack(format);
            }
            return -1;
        }
    }
    public void writeFrame(int handle, FrameBuffer buffer, long presentationTimeUS) {
        // Empty, codec-config and end-of-stream buffers are dropped; MediaMuxer takes codec config
        // from the track's MediaFormat.
        if (buffer == null || buffer.size <= 0 || buffer.getBuffer() == null) {
            return;
        }
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if ((buffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            return;
        }
        MediaMuxer curr;
        synchronized (muxerLock) {
            if (!started || muxer == null) {
                return;
            }
            // The write takes the lock again, so finish cannot stop or release this muxer
            // mid-write. A failed write is logged and that frame is lost.
            curr = muxer;
        }
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.size = buffer.size;
            info.presentationTimeUs = presentationTimeUS;
            info.offset = buffer.offset;
            info.flags = buffer.flags;
            synchronized (muxerLock) {
                // Writes only if the muxer is still the one captured above; if finish released it
                // in between, the frame is skipped.
                if (muxer == curr) {
                    curr.writeSampleData(handle, buffer.getBuffer(), info);
                }
            }
        }
        catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    public boolean finish(boolean success) {
        synchronized (muxerLock) {
            // Never prepared, or already finished: nothing to release, and true is returned either
            // way.
            if (muxer == null) {
                return true;
            }
            // Only a started muxer is stopped and copied; a failure is logged and the cleanup
            // below still runs.
            if (success && started) {
                try {
                    muxer.stop();
                    FileUtils.copyFile(tempFile, outputFile);
                } catch (Exception ex) {
                    Logger2.error(ex);
                }
            }
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            FileUtils.deleteFile(tempFile);
            tempFile = null;
            // Resetting started and trackCount lets prepare and a new round of awaitStart calls
            // reuse this object with the same requiredTracks.
            started = false;
            trackCount = 0;
            return true;
        }
    }
}
