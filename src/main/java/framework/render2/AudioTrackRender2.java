/*
 * Decodes an audio track, passes its PCM through a resampler set up between the decoder's format
 * and the owning render's format, and hands it out in fixed chunks of 1024 samples. onPrepare
 * opens the decoder and sizes everything. renderAudio maps each requested time to a chunk index,
 * seeks the decoder when requests are not consecutive, and keeps decoding into a byte fifo until
 * one chunk is buffered. The single output frame wraps pcmBuffer and is reused on every call, with
 * the volume carried in its speed field.
 */
package framework.render2;

import android.media.MediaFormat;

import com.jalnelix.android.lib.media.resample.AVSampleFormat;
import com.jalnelix.android.lib.media.resample.Resample;

import java.nio.ByteBuffer;

import framework.codec.ByteBufferPool;
import framework.decoder.AudioDecoder;
import framework.decoder.MediaDecoder;
import framework.frame.BasicFrame;
import framework.frame.Frame;
import framework.frame.Timestamped;
import framework.util.ByteFifo;
import framework.util2.MediaFormatUtils;

public class AudioTrackRender2 extends AudioTrackRender {
    private MediaDecoder source;
    private Frame inputBuffer;
    private MediaFormat format;
    private Frame outputBuffer;
    private Resample resample;
    private ByteBufferPool bufferPool;
    private ByteFifo fifo;
    private int channelCount;
    private int bitDepth;

    private int sampleRate;
    private long frameDurationUs;
    private int samplesPerFrame;
    private long sampleDurationUs;
    private int sourceRate;
    private int sourceChannels;
    private int sourceBits;

    private int bytesPerSample;
    private int samplesPerBuffer;
    private int chunkBytes;
    private ByteBuffer pcmBuffer;
    /**
     * -1 makes a first request at chunk index 0 count as consecutive, so it reads on from the
     * decoder's current position without a seek.
     */
    private long lastFrameIndex = -1;
    private float volume = 1;

    @Override
    protected Timestamped createFrame(long frameTimeUs) {
        return renderAudio(frameTimeUs);
    }

    @Override
    protected boolean onPrepare() {
        source = new AudioDecoder();
        source.setInfo(getInfo());
        source.open();
        if (!source.isOpen()) {
            source.close();
            return false;
        }
        outputBuffer = new BasicFrame();
        inputBuffer = new BasicFrame();
        bufferPool = new ByteBufferPool();
        fifo = new ByteFifo();
        format = source.getFormat();

        resample = new Resample();
        String mime = MediaFormatUtils.getString(format, MediaFormat.KEY_MIME);
        sampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE);
        channelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
        bitDepth = MediaFormatUtils.getBitDepth(format);
        // AAC uses 1024 samples per decoded frame; otherwise 1152 is used at 32 kHz and above and
        // 576 below.
        if ("audio/mp4a-latm".equals(mime)) {
            samplesPerFrame = 1024;
        } else if (sampleRate >= 32000) {
            samplesPerFrame = 1152;
        } else {
            samplesPerFrame = 576;
        }
        // Integer microseconds per decoded frame, e.g. 1024 × 1000000 / 44100 = 23219.
        sampleDurationUs = (samplesPerFrame * 1000000) / sampleRate;
        sourceRate = getRender().getSampleRate();
        sourceChannels = getRender().getChannelCount();
        sourceBits = getRender().getBitDepth();
        samplesPerBuffer = 1024;
        // Duration of one output chunk, e.g. 1024 × 1000000 / 48000 = 21333 µs; renderAudio
        // divides request times by it.
        frameDurationUs = (samplesPerBuffer * 1000000) / sourceRate;
        AVSampleFormat dstFmt = null;
        AVSampleFormat srcFmt = null;
        switch (bitDepth) {
            case 8:
                dstFmt = AVSampleFormat.AV_SAMPLE_FMT_U8;
                break;
            case 16:
                dstFmt = AVSampleFormat.AV_SAMPLE_FMT_S16;
                break;
            default:
                dstFmt = AVSampleFormat.AV_SAMPLE_FMT_S32;
                break;
        }
        switch (sourceBits) {
            case 8:
                srcFmt = AVSampleFormat.AV_SAMPLE_FMT_U8;
                break;
            case 16:
                srcFmt = AVSampleFormat.AV_SAMPLE_FMT_S16;
                break;
            default:
                srcFmt = AVSampleFormat.AV_SAMPLE_FMT_S32;
                break;
        }


        // Decoder-side layout, format and rate come first, render-side second; each layout code
        // depends only on whether there is more than one channel.
        resample.init(channelCount > 1 ? 3L : 4L, dstFmt.ordinal(), sampleRate
                , sourceChannels > 1 ? 3L : 4L, srcFmt.ordinal(), sourceRate);
        // Chunk size follows the render's format, e.g. 2 × 16 / 8 = 4 bytes per sample frame and
        // 4096 bytes per chunk.
        bytesPerSample = sourceChannels * sourceBits / 8;
        chunkBytes = bytesPerSample * samplesPerBuffer;
        pcmBuffer = ByteBuffer.allocate(chunkBytes);
        outputBuffer.setHeight(chunkBytes);
        outputBuffer.setBuffer(pcmBuffer);
        outputBuffer.setWidth(0);
        return true;
    }

    @Override
    protected void onRelease() {
        source.close();
        resample.release();
        bufferPool.clear();
        fifo.clear();

        source = null;
        outputBuffer = null;
        format = null;
        lastFrameIndex = -1;
    }

    @Override
    protected long computeDuration() {
        return source.getDuration();
    }

    protected Frame renderAudio(long baseTimeUs) {
        // Chunk index for the request; with 21333 µs chunks, 42666 µs gives index 2.
        long frameIndex = baseTimeUs / frameDurationUs;
        long delta = frameIndex - lastFrameIndex;
        // A gap or a step backwards discards buffered PCM and seeks the decoder to the start of
        // the requested chunk.
        if (delta != 1) {
            fifo.clear();
            lastFrameIndex = frameIndex - 1;
            source.seekTo(frameDurationUs * frameIndex);
        }

        // Each decoded frame is copied into a pooled array and resampled, and the converted bytes
        // are appended to the fifo; empty reads add nothing.
        while (fifo.available() < chunkBytes) {
            source.readFrame(inputBuffer);
            if (inputBuffer.getHeight() > 0) {
                ByteBuffer src = bufferPool.obtain(inputBuffer.getHeight(), false);
                src.clear();
                src.put(inputBuffer.getBuffer());
                int limit = resample.resample(src.array(), inputBuffer.getHeight());
                ByteBuffer tmp = bufferPool.obtain(limit, false);
                resample.read(tmp.array(), limit);
                fifo.write(tmp.array());
                bufferPool.recycle(src);
                bufferPool.recycle(tmp);
            }

            // A negative timestamp from readFrame ends the loop even when the fifo is still short.
            if (inputBuffer.getTimestamp() < 0) {
                break;
            }
        }
        // A full chunk is copied out and then the same range is dropped from the fifo head;
        // otherwise the chunk is silence.
        if (fifo.available() >= chunkBytes) {
            fifo.read(pcmBuffer.array(), 0, chunkBytes);
            fifo.drop(0, chunkBytes);
        } else {
            for (int i = 0; i < pcmBuffer.array().length; i++) {
                pcmBuffer.array()[i] = 0;
            }
        }
        lastFrameIndex = frameIndex;
        // Resets position and limit so consumers read the whole chunk.
        pcmBuffer.clear();
        // Timestamp is offset by getPosition; the speed field carries the volume, which
        // AudioMixRender reads as a mix weight.
        outputBuffer.setTimestamp(baseTimeUs + getPosition());
        outputBuffer.setSpeed(volume);
        return outputBuffer;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public MediaFormat getMediaFormat() {
        return format;
    }
}
