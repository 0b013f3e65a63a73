/*
 * Decodes one source's audio and resamples it to the track's sample rate, channel count and bit
 * depth. It then serves it as fixed 1024-sample chunks addressed by position. onPrepare opens the
 * decoder, reads the input format, configures the resampler and sizes the chunk buffer. getFrame
 * maps a position to a chunk index and continues from the FIFO when the index follows the previous
 * one; otherwise it clears the FIFO and seeks. It decodes and resamples until a full chunk is
 * queued or the decoder reports a negative timestamp, and returns silence when less than a chunk
 * is available. Volume is passed on as the frame's alpha.
 */
package melrelor.render3;

import android.media.MediaFormat;

import com.jalnelix.android.lib.media.resample.AVSampleFormat;
import com.jalnelix.android.lib.media.resample.Resample;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import melrelor.buffer.BufferPool;
import melrelor.framesource.AudioDecoder;
import melrelor.framesource.AudioDecoderImpl;
import melrelor.image.ByteList;
import melrelor.image.MediaFormatUtils;
import melrelor.media4.Frame;
import melrelor.media4.SimpleFrame;
import melrelor.media4.Timestamped;

public class AudioTrackRender extends AudioRender {

    private AudioDecoder decoder;
    private Frame inputFrame; //传给Decoder

    private Frame outputFrame;

    private MediaFormat format;

    private Resample resampler;

    private ByteBuffer pcmBuffer;

    private BufferPool bufferPool;

    private int bitDepth; //比特深度

    private int frameSamples;

    private int channelCount, sampleRate;

    private long frameDurationUs; //单个frame 时长，微秒

    private ByteList fifo;

    private long chunkDurationUs;

    private int outSampleRate, outChannels; //输出格式
    private int outBitDepth;
    private int chunkSamples;

    private int chunkBytes; //单一帧字节数
    private int outFrameBytes;

    /**
     * Starting at -1 makes index 0 count as the next chunk, so a first request at position 0 does
     * not seek, while any other first index does.
     */
    private long lastIndex = -1; //上一帧

    private float volume = 1;

    @Override
    protected boolean onPrepare() {
        decoder = new AudioDecoderImpl();
        decoder.setSource(getSource()); //设置Source数据源
        decoder.open();
        // On failure the decoder is released and false is returned before any buffers or the
        // resampler are created.
        if (!decoder.isOpened()) {
            decoder.release();
            return false;
        }
        outputFrame = new SimpleFrame();
        inputFrame = new SimpleFrame();
        bufferPool = new BufferPool();
        fifo = new ByteList();
        format = decoder.getFormat();
        resampler = new Resample();
        String mime = MediaFormatUtils.getString(format, MediaFormat.KEY_MIME);
        sampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE);
        channelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
        this.bitDepth = MediaFormatUtils.getPcmBitDepth(format); //通过format 获取深度
        // Samples per decoded frame: 1024 for AAC, else 1152 at 32 kHz and above, 576 below.
        if ("audio/mp4a-latm".equals(mime)) { //AAC
            frameSamples = 1024;
        } else if (sampleRate >= 32000) {
            frameSamples = 1152;
        } else {
            frameSamples = 576;
        }
        frameDurationUs = (long) (frameSamples * 1000000) / sampleRate;
        outSampleRate = getTrack().getSampleRate(); //输出采样率、Channel数
        outChannels = getTrack().getChannelCount();
        this.outBitDepth = getTrack().getBitDepth();
        chunkSamples = 1024;
        // Duration of one output chunk; at 48000 Hz this is 1024*1000000/48000 = 21333 µs after
        // integer truncation.
        chunkDurationUs = (long) (chunkSamples * 1000000) / outSampleRate;
        // 声道布局：3 立体声，4 单声道
        resampler.init(channelCount > 1 ? 3L : 4L,
                (this.bitDepth == 8 ? AVSampleFormat.AV_SAMPLE_FMT_U8 : (this.bitDepth == 16 ? AVSampleFormat.AV_SAMPLE_FMT_S16 : AVSampleFormat.AV_SAMPLE_FMT_S32)).ordinal(),
                sampleRate,
                outChannels > 1 ? 3L : 4L,
                (this.outBitDepth == 8 ? AVSampleFormat.AV_SAMPLE_FMT_U8 : (this.outBitDepth == 16 ? AVSampleFormat.AV_SAMPLE_FMT_S16 :
                        AVSampleFormat.AV_SAMPLE_FMT_S32)).ordinal(),
                outSampleRate);
        // Bytes per sample frame; with 2 channels at 16 bits this is 4, so chunkBytes is 4096.
        outFrameBytes = (outChannels * this.outBitDepth) / 8; //换算
        chunkBytes = outFrameBytes * chunkSamples;

        // A heap buffer is used because getFrame writes through pcmBuffer.array().
        pcmBuffer = ByteBuffer.allocate(chunkBytes);
        outputFrame.setHeight(chunkBytes);
        outputFrame.setBuffer(pcmBuffer);
        // Width 0 is the data offset; together with height it forms the window that AudioMixRender
        // positions and limits on.
        outputFrame.setWidth(0);
        return true;
    }

    @Override
    protected void onRelease() {
        decoder.release();
        resampler.release();
        bufferPool.release();
        fifo.reset();
        decoder = null;
        outputFrame = null;
        format = null;
        // Resetting lastIndex makes the next request after re-preparing follow the same
        // first-chunk rule as a fresh track.
        lastIndex = -1;
    }

    @Override
    protected long computeDuration() {
        return decoder.getDuration();
    }

    @Override
    protected Timestamped createFrame(long position) {
        return getFrame(position);
    }

    protected Frame getFrame(long position) {
        // With 21333 µs chunks, position 100000 gives index 4, and target 85332 is the start of
        // that chunk.
        long index = position / chunkDurationUs; //计算是第几帧
        long target = chunkDurationUs * index;

        // Any jump other than exactly one chunk forward discards buffered PCM and seeks, so stale
        // audio from the old position is never emitted.
        if (index - lastIndex != 1L) { //不是连续的下一帧
            fifo.reset(); //清空之前
            lastIndex = index - 1;
            decoder.seekTo(target);
        }
        while (fifo.size() < chunkBytes) { //缓冲区比单帧小
            decoder.read(inputFrame);

            // A frame with no data still gets its timestamp checked below, so an empty
            // end-of-stream read can end the loop.
            if (inputFrame.getHeight() > 0) {
                ByteBuffer temp = bufferPool.obtain(inputFrame.getHeight(), false);
                ((Buffer) temp).clear();
                temp.put(inputFrame.getBuffer());
                // resample returns the converted byte count, which sizes the pooled buffer that
                // read then fills.
                int converted = resampler.resample(temp.array(), inputFrame.getHeight());
                ByteBuffer tempOut = bufferPool.obtain(converted, false);
                resampler.read(tempOut.array(), converted);
                fifo.addAll(tempOut.array());
                bufferPool.recycle(temp);
                bufferPool.recycle(tempOut);
            }
            // A negative timestamp ends decoding; without this break the loop would keep reading
            // after the stream is exhausted.
            if (inputFrame.getTimestamp() < 0L) {
                break;
            }
        }
        // Exactly one chunk is taken, and the leftover bytes stay queued for the next consecutive
        // index.
        if (fifo.size() >= chunkBytes) {
            fifo.copyTo(pcmBuffer.array(), 0, chunkBytes);
            fifo.removeRange(0, chunkBytes);
        } else { //一帧都没
            for (int i = 0; i < pcmBuffer.array().length; ++i) {
                pcmBuffer.array()[i] = 0; //填充0
            }
        }
        lastIndex = index;
        ((Buffer) pcmBuffer).clear();
        // The output timestamp is shifted by the track's time offset, while chunk selection used
        // the unshifted position.
        outputFrame.setTimestamp(position + getTimeOffset());

        // Volume travels as alpha, which AudioMixRender collects as this source's mix weight.
        outputFrame.setAlpha(volume);

        return outputFrame;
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
