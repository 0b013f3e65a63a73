/*
 * Reads compressed samples from one track of a media source with MediaExtractor and hands each one
 * to listeners as a FrameBuffer. initialize2 opens the source, selects the first track whose mime
 * matches the frame type, records its duration and dispatches its format. readFrame copies the
 * current sample into a reused direct buffer and converts extractor flags to codec flags, but it
 * does not move forward, so callers alternate readFrame with advance. onPosition seeks to the
 * closest sync sample, and onStop releases the extractor and clears the state that readFrame needs
 * until initialize2 runs again.
 */
package com.jalnelix.android.lib.media.mediakit.codec.frame;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melrelor.image.ExtractorUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public class ExtractorFrame extends BaseFrameProcessor {

    /**
     * Fallback capacity of 65536 bytes for the sample buffer, used when the track format gives no
     * positive KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 64;

    private final String dataSource;

    /**
     * Presentation time of the last sample that had data; it is read only by the end-of-stream log
     * message.
     */
    private long lastSampleTime = 0;

    private MediaExtractor extractor;

    private MediaFormat format;

    /**
     * Set from the track scan for any video mime, even when that track was not selected; a later
     * matching track overwrites it.
     */
    private MediaFormat videoFormat;

    private MediaFormat audioFormat;

    private FrameBuffer frameBuffer;

    private String mimeType;

    private long durationUs;

    public ExtractorFrame(String dataSource, FrameType frameType) {
        super(frameType);
        this.dataSource = dataSource;
    }

    @Override
    protected boolean initialize2() throws Exception {
        frameBuffer = new FrameBuffer();
        extractor = new MediaExtractor();
        ExtractorUtils.setDataSourcePath(extractor, dataSource);
        MediaFormat trackFormat = null;
        // Only the first track whose mime matches the frame type is selected, and its format
        // is kept. Video and audio formats are recorded whether or not their track is selected.
        for (int ti = 0; ti < extractor.getTrackCount(); ti++) {
            final MediaFormat format = extractor.getTrackFormat(ti);
            if (format.containsKey(MediaFormat.KEY_MIME)) {
                // Lowercased before both prefix checks so the mime comparison ignores case.
                String mimeType = format.getString(MediaFormat.KEY_MIME).toLowerCase();
                if (trackFormat == null && mimeType.startsWith(this.getFrameType().getMimeType())) {
                    extractor.selectTrack(ti);
                    trackFormat = format;
                    this.mimeType = mimeType;
                }
                if (mimeType.startsWith(FrameType.VIDEO.getMimeType())) {
                    videoFormat = format;
                } else if (mimeType.startsWith(FrameType.AUDIO.getMimeType())) {
                    audioFormat = format;
                }
            }
        }
        if (trackFormat == null) {
            throw new Exception("extractor can not find track");
        }
        this.format = trackFormat;
        MediaLog.warn("media extractor track format is " + trackFormat);
        // A negative duration is stored as 0, and seeks are clamped to this value when it is
        // positive.
        this.durationUs = Math.max(MediaFormatUtils.getLong(this.format, MediaFormat.KEY_DURATION), 0);
        dispatchFormat(this.format);
        return true;
    }

    @Override
    protected void finish2() {
        dispatchEnd();
    }

    @Override
    public MediaFormat getOutputFormat() {
        return this.format;
    }

    public String getMimeType2() {
        return mimeType;
    }

    @Override
    public void onPosition(long position) {
        super.onPosition(position);
        // Example: with a duration of 10,000,000 µs, a position of 12,000,000 seeks to 10,000,000.
        // A duration of 0 means no usable duration, and the position is passed unchanged.
        long seekTimeUs = durationUs > 0 ? Math.min(position, durationUs) : position;
        extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    @Override
    public boolean readFrame() {
        // The buffer is taken before reset and set back afterwards, so one direct buffer is reused
        // across reads and allocated only when the holder has none.
        ByteBuffer buffer = frameBuffer.getBuffer();
        frameBuffer.reset();
        if (buffer == null) {
            int maxSize = MediaFormatUtils.getInt(this.format, MediaFormat.KEY_MAX_INPUT_SIZE);
            // Sized from the track's max input size; for example, a missing or zero value gives
            // 65536 bytes.
            buffer = ByteBuffer.allocateDirect(maxSize > 0 ? maxSize : DEFAULT_BUFFER_SIZE);
            buffer.order(ByteOrder.nativeOrder());
        }
        frameBuffer.setBuffer(buffer);
        buffer.clear();
        //真正得读与写，相当于buffer 把文件,获取到buffer,size,pts
        int size = extractor.readSampleData(buffer, 0);
        buffer.flip();
        long pts = extractor.getSampleTime();
        int flag = extractor.getSampleFlags();
        // A negative size means no sample is left: the frame becomes an empty end-of-stream buffer
        // with pts 0, and nothing is dispatched.
        if (size < 0) {
            flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            size = 0;
            pts = 0;
            MediaLog.verbose("endssssss" + frameType + "pts" + lastSampleTime + "duration" + getDuration());
        } else {
            // Negative sample times are clamped to 0 so listeners never see a negative pts.
            if (pts < 0) {
                pts = 0;
            }
            lastSampleTime = pts;
            // Flags are converted bit by bit, so combined extractor flags keep their sync and
            // partial bits.
            int sampleFlags = flag;
            flag = 0;
            if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                flag = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) {
                flag |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
            }
        }
        frameBuffer.size = size;
        frameBuffer.flags = flag;
        frameBuffer.presentationTimeUs = pts;
        // The result is false only at end of stream, and readFrame never advances the extractor
        // itself.
        if (flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            return false;
        }
        dispatchInputBuffer(frameBuffer);
        dispatchOutputBuffer(frameBuffer);
        return true;
    }

    /**
     * Returns false after onStop has released the extractor, or when the extractor has no further
     * sample.
     */
    public boolean advance() {
        return extractor == null ? false : extractor.advance();
    }


    public long getDuration() {
        return durationUs;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        // Clears the duration so a stale value cannot clamp seeks after a restart.
        durationUs = 0;
        format = null;
        mimeType = null;
        frameBuffer = null;
    }

    public MediaFormat getAudioFormat() {
        return audioFormat;
    }

    public MediaFormat getVideoFormat() {
        return videoFormat;
    }

    /**
     * 缓冲区
     * @param frameBuffer
     */
    public void setFrameBuffer(FrameBuffer frameBuffer) {
        // Replaces the holder; readFrame reuses the ByteBuffer it already carries, or allocates
        // one if it carries none.
        this.frameBuffer = frameBuffer;
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        MediaLog.error(e);
    }
}
