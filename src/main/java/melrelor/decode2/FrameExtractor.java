/*
 * Wraps a MediaExtractor on the video track of a media source and fills codec input buffers with
 * its samples. The extractor is created only when the source has video and setup succeeds.
 * Otherwise it stays null: every seek or advance does nothing and readSample reports end of
 * stream. Seek methods take milliseconds and pass microseconds to the extractor. After release the
 * same end-of-stream result comes back, so a decode loop can keep calling readSample without extra
 * checks.
 */
package melrelor.decode2;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import melrelor.image.ExtractorUtils;
import melrelor.media2.MediaMetadata;

class FrameExtractor {
    private MediaMetadata source;
    private MediaExtractor extractor;
    private boolean released = false;

    FrameExtractor(MediaMetadata source) {
        this.source = source;

        if (source.hasVideo()) {
            try {
                // 创建媒体提取器
                extractor = new MediaExtractor();
                // 给提取器配数据
                ExtractorUtils.setDataSourcePath(extractor, source.getPath());
                // 选择视频轨
                extractor.selectTrack(source.getVideoTrackIndex());
            } catch (Exception e) {
                // A failed setup releases the half-built extractor and leaves the field null,
                // which later calls treat as having no video.
                MediaExtractor current = extractor;
                if (current != null) {
                    current.release();
                    extractor = null;
                }
            }
        }
    }

    public void seekToPrevious(long destMillis) {
        MediaExtractor current = extractor;
        if (current == null) {
            return;
        }
        // 更新视频读取时间为比destMillis 小的时间
        current.seekTo(destMillis * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public void seekToNext(long destMillis) {
        MediaExtractor current = extractor;
        if (current == null) {
            return;
        }
        current.seekTo(destMillis * 1000L, MediaExtractor.SEEK_TO_NEXT_SYNC);
    }

    public void seekToClosest(long destMillis) {
        MediaExtractor current = extractor;
        if (current == null) {
            return;
        }
        current.seekTo(destMillis * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    public void advance() {
        MediaExtractor current = extractor;
        if (current == null) {
            return;
        }
        current.advance();
    }

    public void readSample(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (buffer == null || bufferInfo == null) {
            return;
        }
        if (released || extractor == null) {
            // With no extractor the info is filled as an empty end-of-stream sample, so the codec
            // still receives a terminating buffer.
            bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            bufferInfo.size = 0;
            bufferInfo.offset = 0;
            bufferInfo.presentationTimeUs = 0;
            return;
        }
        // The sample is written from offset 0 over the whole capacity, discarding any earlier
        // position or limit on the buffer.
        bufferInfo.offset = 0;
        ((Buffer) buffer).position(0);
        ((Buffer) buffer).limit(buffer.capacity());
        // 从读取器拿数据
        int size = extractor.readSampleData(buffer, 0);
        // 时间戳
        long presentationTimeUs = extractor.getSampleTime();
        int sampleFlags = extractor.getSampleFlags();
        // Flags map bit by bit, so a sample carrying several flags keeps its sync and partial bits.
        int flags = 0;
        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
            flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
        }
        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) {
            flags |= MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
        }
        // readSampleData and getSampleTime return -1 past the last sample. Either case becomes an
        // empty end-of-stream buffer, replacing any flags set above.
        if (size == -1 || presentationTimeUs == -1) {
            size = 0;
            flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            presentationTimeUs = 0;
        }
        bufferInfo.size = size;
        bufferInfo.flags = flags;
        bufferInfo.presentationTimeUs = presentationTimeUs;
    }

    public final void release() {
        // A second call returns at once. The flag set here makes every later readSample report end
        // of stream.
        if (released) {
            return;
        }
        released = true;
        MediaExtractor current = extractor;
        if (current != null) {
            current.release();
            extractor = null;
        }
    }

    public boolean isReleased() {
        return released;
    }
}
