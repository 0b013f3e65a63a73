/*
 * Wraps a MediaExtractor that reads one track of a chosen type from a file path. Callers set the
 * path, then call prepare to open the file and select the first matching track. After that they
 * alternate readSample and advance to fill MediaCodec buffer info. analyzeSamples scans the whole
 * track once for timing statistics and then rewinds. release clears the shared extractor, format,
 * duration and ready flag, after which a new path and a new prepare are needed.
 */
package com.jalnelix.android.lib.media.mediakit.v2.extractor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import melrelor.image.ExtractorUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;
import melrelor.render3.MediaTrack;

public class BaseExtractor {
    private MediaExtractor extractor;
    private String path;
    private MediaFormat format;
    private long durationUs = -1;
    private boolean hasTrack = false;
    private final int trackType;
    private boolean prepared;

    public BaseExtractor(int trackType) {
        this.trackType = trackType;
    }

    /**
     * Runs at most once until release, and setPath must come first. When no track matches, the
     * extractor is freed and prepared stays false, so a later call tries again.
     */
    public void prepare() {
        if (prepared) return;
        extractor = new MediaExtractor();
        ExtractorUtils.setDataSourcePath(extractor, path);
        // Only the first track whose mime type maps to trackType gets selected. format keeps that
        // track's format.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);

            if (MediaTrack.typeOf(MediaFormatUtils.getString(trackFormat, MediaFormat.KEY_MIME)) == trackType) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        if (format == null) {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            hasTrack = false;
            return;
        }
        // A negative duration value is clamped to 0, so durationUs is -1 only before a successful
        // prepare.
        durationUs = Math.max(MediaFormatUtils.getLong(format, MediaFormat.KEY_DURATION), 0);
        prepared = true;
        hasTrack = true;
        // Called last, after format and duration are set, so subclasses can read getFormat() here.
        onPrepared();

    }

    protected void onPrepared() {

    }

    /**
     * Needs a successful prepare, because it dereferences the extractor. It walks every sample
     * from the current read position, counts sync samples and flags timestamps that go backwards,
     * then seeks back to the start.
     */
    public SampleInfo analyzeSamples() {
        SampleInfo info = new SampleInfo();
        ArrayList<Long> timeArray = new ArrayList<>();
        long prepointpts, curpts;
        curpts = extractor.getSampleTime();
        int keycount = 0;


        while (curpts >= 0) {
            timeArray.add(curpts);
            int sampleFlags = extractor.getSampleFlags();

            // Bit test, so a sample whose flags combine sync with other bits is still
            // counted as a key frame.
            if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {

                keycount++;
            }
            prepointpts = curpts;
            extractor.advance();
            curpts = extractor.getSampleTime();
            // Only a drop between two positive timestamps counts. A time of 0 or below, such as
            // the end-of-stream -1, is ignored.
            if (curpts < prepointpts && prepointpts > 0 && curpts > 0) {
                Log.i("BaseExtractor", " this extractor is decrease pts: " + prepointpts + " cur sample time: " + curpts);
                info.setMonotonic(false);
            }


        }

        // Rewinds so that later reads start from the first sync sample instead of the end of the
        // track.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        info.setKeyFrameCount(keycount);
        info.setSampleTimes(timeArray);

        // Uses integer division, so 30 fps gives 33333 us. A rate of 0 or below leaves the
        // interval unset.
        int frameRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_FRAME_RATE);
        if (frameRate > 0) {
            info.setFrameIntervalUs((long) (1000000 / frameRate));
        }
        return info;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public void seekTo(long timeUs, SeekMode mode) {
        if (extractor != null) {
            extractor.seekTo(timeUs, mode.getMode());
        }
    }

    public void advance() {
        if (extractor == null) return;
        extractor.advance();
    }

    /**
     * Reads the current sample at info.offset without advancing, so callers must call advance
     * before the next read.
     */
    public void readSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (extractor != null && buffer != null && info != null) {
            int size = extractor.readSampleData(buffer, info.offset);
            long pts = extractor.getSampleTime();
            int sampleFlags = 0;
            try {
                sampleFlags = extractor.getSampleFlags();
            } catch (Exception exception) {
                MediaLog.warnStack(exception);
            }
            int flag = 0;
            if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                flag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) {
                flag |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
            }
            // End of stream replaces any key-frame or partial-frame flags instead of adding to
            // them.
            if (size == -1 || pts == -1L) flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            info.size = size;
            info.flags = flag;
            info.presentationTimeUs = pts;
        }
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean isReady() {
        return hasTrack;
    }

    /**
     * Also clears the path, so setPath must be called again before prepare.
     */
    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        path = null;
        format = null;
        durationUs = -1;
        prepared = false;
        hasTrack = false;
    }

    public String getPath() {
        return path;
    }
}
