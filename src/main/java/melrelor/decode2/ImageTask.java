package melrelor.decode2;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melrelor.image.MediaLog;
import melrelor.media2.AudioInfo;

/**
 * Decodes the audio track of a source and hands it out one step at a time, converted to the
 * output format's rate, channel count and bit depth. Decoding runs on the caller's thread.
 */
public class ImageTask extends FrameSeeker<AudioFrame> {
    private static final long TIMEOUT_US = 10000;

    private final AudioInfo source;
    private final RenderParams params;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private AudioFrame frame;
    private boolean inputEos, outputEos;
    private int srcRate, srcChannels, srcEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /** Decoded source samples as -1..1, interleaved, waiting to be converted. */
    private float[] pending = new float[0];
    private int pendingCount;
    /** Read position in source frames, fractional while resampling. */
    private double readPos;

    public ImageTask(AudioInfo source, RenderParams params) {
        this.source = source;
        this.params = params;
    }

    @Override
    protected boolean onPrepare() {
        if (!source.isValid() || !source.hasAudio()) {
            return false;
        }
        try {
            extractor = new MediaExtractor();
            Object s = source.getSource();
            if (s instanceof FileDescriptor) {
                extractor.setDataSource((FileDescriptor) s);
            } else if (s instanceof Uri) {
                extractor.setDataSource(((Uri) s).toString());
            } else {
                extractor.setDataSource(String.valueOf(s));
            }
            int track = source.getAudioTrackIndex();
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (Exception e) {
            MediaLog.error(e);
            onFinish();
            return false;
        }
        frame = new AudioFrame(params.getSource());
        return true;
    }

    @Override
    protected void onFinish() {
        try {
            if (codec != null) {
                codec.stop();
            }
        } catch (Exception e) {
            MediaLog.error(e);
        }
        if (codec != null) {
            codec.release();
        }
        if (extractor != null) {
            extractor.release();
        }
        codec = null;
        extractor = null;
    }

    /** A move of exactly one step keeps decoding in order; any other move seeks the extractor. */
    @Override
    protected void onShift(int delta, int pos) {
        if (delta == getStepSize()) {
            return;
        }
        extractor.seekTo(pos * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        codec.flush();
        inputEos = false;
        outputEos = false;
        pendingCount = 0;
        readPos = 0;
        // Decoded audio before pos (from the sync point) is dropped.
        long sampleUs = extractor.getSampleTime();
        skipFrames = sampleUs >= 0 ? (pos * 1000L - sampleUs) * srcRate / 1000000L : 0;
    }

    private long skipFrames;

    @Override
    protected void onSeekFrame(int position) {
    }

    @Override
    protected AudioFrame obtainFrame() {
        int encoding = params.getEncoding();
        int sampleBytes = AudioFrame.bytesPerSample(encoding);
        int channels = params.getChannelCount();
        int outFrames = frame.getCapacity() / (sampleBytes * channels);
        double ratio = srcRate / (double) params.getSampleRate();
        while (!outputEos && (int) (readPos + outFrames * ratio) + 1 >= pendingCount / Math.max(1, srcChannels)) {
            decodeSome();
        }
        ByteBuffer out = frame.getBuffer();
        int available = pendingCount / Math.max(1, srcChannels);
        for (int i = 0; i < outFrames; i++) {
            int s = (int) (readPos + i * ratio);
            for (int c = 0; c < channels; c++) {
                float v = 0;
                if (s < available) {
                    v = pending[s * srcChannels + Math.min(c, srcChannels - 1)];
                    if (channels == 1 && srcChannels > 1) {
                        v = (v + pending[s * srcChannels + 1]) / 2;
                    }
                }
                AudioFrame.writeSample(out, (i * channels + c) * sampleBytes, encoding, v);
            }
        }
        frame.setLength(outFrames * channels * sampleBytes);
        readPos += outFrames * ratio;
        int used = Math.min((int) readPos, available);
        System.arraycopy(pending, used * srcChannels, pending, 0, pendingCount - used * srcChannels);
        pendingCount -= used * srcChannels;
        readPos -= used;
        return frame;
    }

    /** Feeds one input buffer and takes one output buffer, if the codec has them. */
    private void decodeSome() {
        if (!inputEos) {
            int in = codec.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                if (size < 0) {
                    codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEos = true;
                } else {
                    codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat f = codec.getOutputFormat();
            srcRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            srcChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (f.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                srcEncoding = f.getInteger(MediaFormat.KEY_PCM_ENCODING);
            }
        } else if (out >= 0) {
            ByteBuffer data = codec.getOutputBuffer(out).order(ByteOrder.nativeOrder());
            int sampleBytes = AudioFrame.bytesPerSample(srcEncoding);
            int samples = info.size / sampleBytes;
            int skip = (int) Math.min(samples, skipFrames * srcChannels);
            skipFrames -= skip / Math.max(1, srcChannels);
            if (pending.length < pendingCount + samples) {
                float[] grown = new float[(pendingCount + samples) * 2];
                System.arraycopy(pending, 0, grown, 0, pendingCount);
                pending = grown;
            }
            for (int i = skip; i < samples; i++) {
                pending[pendingCount++] = AudioFrame.readSample(data, info.offset + i * sampleBytes, srcEncoding);
            }
            codec.releaseOutputBuffer(out, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEos = true;
            }
        }
    }

    @Override
    protected int getStepSize() {
        return params.getStepSize();
    }

    @Override
    protected int getFrameCount() {
        return source.getAudioDurationMs();
    }

    @Override
    protected boolean isEndOfStream() {
        return outputEos && pendingCount == 0;
    }
}
