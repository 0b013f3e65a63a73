/*
 * Builds a coarse waveform of a source's audio track: decodeAsync reads compressed audio sparsely
 * with MediaExtractor, skipping ahead after every read, runs it through an AudioCodec, and passes
 * each decoded PCM buffer to WaveformEncoder, which turns the first channel's samples into one RMS
 * level byte per fixed-size window. The work runs inside a Runnable handed to ThreadUtils.post,
 * and the finished byte array or any exception reaches the AudioDataListener through a Handler
 * bound to the main looper. Extractor, codec and encoder are created in order inside one try block
 * and released in finally on both the success and failure paths.
 */
package framework.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.media.mediakit.core.codec.AudioCodec;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecBuffer;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecConfig;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecState;

import framework.media2.ByteList;
import framework.source.MediaSource;
import framework.util2.ExtractorUtils;
import framework.util2.MediaFormatUtils;
import framework.util2.ThreadUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDecoder {

    /**
     * Bound to the main looper, so listener callbacks from decodeAsync run on the main thread
     * whatever thread executes the decoding Runnable.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * interval sets how densely the track is sampled: it is divided by 16 and the duration is
     * split into that many seek steps; an interval from 0 to 15 gives a zero divisor, and the
     * resulting ArithmeticException is caught below and reported through onError.
     */
    public static void decodeAsync(MediaSource fetcher, int interval, AudioDataListener listener) {
        ThreadUtils.post(new Runnable() {
            public void run() {
                MediaExtractor extractor = null;
                AudioCodec decoder = null;
                WaveformEncoder encoder = null;
                try {
                    // Checked first, so a source without audio fails through onError before any
                    // extractor or codec is created.
                    if (!fetcher.hasAudio()) {
                        throw new IllegalArgumentException("file " + fetcher.getPath() + " has no audio");
                    }
                    extractor = new MediaExtractor();
                    ExtractorUtils.setDataSource(extractor, fetcher.getPath());
                    extractor.selectTrack(fetcher.getAudioTrackIndex());
                    // 16 fixes both the encoder window and the seek spacing: with a 44100 Hz
                    // source the window is 44100 / 16 = 2756 samples, about 1/16 s of decoded
                    // audio per level byte.
                    final int preview = 16;
                    MediaFormat audio = extractor.getTrackFormat(fetcher.getAudioTrackIndex());
                    long durationUs = MediaFormatUtils.getLong(audio, MediaFormat.KEY_DURATION);
                    int channel = fetcher.getChannelCount();
                    int bitWidth = fetcher.getBitDepth();
                    int sampleRate = fetcher.getSampleRate();
                    CodecConfig.Builder builder = new CodecConfig.Builder();
                    builder.setChannelCount(channel);
                    builder.setBitDepth(bitWidth);
                    builder.setMimeType(fetcher.getMimeType());
                    builder.setMediaFormat(fetcher.getMediaFormat());
                    builder.setStartTime(fetcher.getStartTime());
                    builder.setEndTime(fetcher.getEndTime());
                    // This is the input size requested from the codec; the packing loop below
                    // fills each input buffer up to its actual capacity.
                    builder.setMaxInputSize(81920);
                    decoder = new AudioCodec(builder.build());
                    decoder.start();
                    encoder = new WaveformEncoder(channel, bitWidth, sampleRate / preview);
                    // Example: a 10,000,000 us track with interval 320 gives 320 / 16 = 20 and a
                    // step of 500,000 us between reads.
                    long seekDelta = durationUs / (interval / preview);
                    boolean eos = false;
                    // Each pass offers at most one input buffer and drains at most one output
                    // buffer, until the codec reports CodecState.END after the end-of-stream flag
                    // has been submitted.
                    while (decoder.getState() != CodecState.END) {
                        decoder.pollInput();
                        CodecBuffer buffer = decoder.getInputBuffer();
                        if (buffer != null) {
                            ByteBuffer dst = buffer.getBuffer();
                            int capacity = dst.capacity();
                            MediaCodec.BufferInfo info = buffer.getInfo();
                            // Once the extractor is exhausted, the next free input buffer carries
                            // no data and only the end-of-stream flag.
                            if (!eos) {
                                int offset = 0;
                                int maxSize = 0;
                                // Samples the track sparsely, skipping ahead by seekDelta after each read.
                                while (true) {
                                    // Packs several compressed samples back to back into one input
                                    // buffer, starting at the running offset.
                                    int fetchSize = extractor.readSampleData(dst, offset);
                                    // A negative size means no more samples; whatever was already
                                    // packed is still submitted with info.size set to offset,
                                    // which may be 0.
                                    if (fetchSize < 0) {
                                        eos = true;
                                        break;
                                    }
                                    // The largest sample read so far serves as the size estimate
                                    // for the next one.
                                    maxSize = Math.max(maxSize, fetchSize);
                                    offset += fetchSize;
                                    // Set before seeking, so the buffer carries the time of the
                                    // last sample packed into it.
                                    info.presentationTimeUs = extractor.getSampleTime();
                                    extractor.seekTo(info.presentationTimeUs + seekDelta, MediaExtractor.SEEK_TO_NEXT_SYNC);
                                    // Stops once free space is smaller than the largest sample
                                    // seen, so readSampleData is not asked to write past capacity:
                                    // with capacity 8192, maxSize 400 and offset 7900, 292 bytes
                                    // remain and the loop ends.
                                    if (capacity - offset < maxSize) {
                                        break;
                                    }
                                }
                                info.size = offset;
                            } else {
                                info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            }
                            decoder.submitInput();
                        }
                        // Output is polled on every pass, including passes where no input buffer
                        // was free.
                        decoder.pollOutput();
                        CodecBuffer voice = decoder.getOutputBuffer();
                        if (voice != null) {
                            ByteBuffer src = voice.getBuffer();
                            MediaCodec.BufferInfo info = voice.getInfo();
                            // The codec's BufferInfo offset and size bound the PCM bytes; feed
                            // narrows the buffer to that range before the output is released.
                            encoder.feed(src, info.offset, info.size);
                            decoder.releaseOutput();
                        }
                    }
                    // A window is written only when the sample after it arrives, so the last
                    // window's samples, full or partial, add no byte to this result.
                    byte[] bytes = encoder.toBytes();
                    encoder.reset();
                    mainHandler.post(() -> notifyData(listener, bytes));
                }
                catch (Exception e) {
                    mainHandler.post(() -> notifyError(listener, e));
                }
                finally {
                    if (extractor != null) {
                        extractor.release();
                    }
                    if (decoder != null) {
                        decoder.release();
                    }
                    if (encoder != null) {
                        encoder.reset();
                    }
                }
            }
            // A null listener is accepted and the result or error is simply dropped.
            private static void notifyData(AudioDataListener i, byte[] data) {
                if (i != null) {
                    i.onData(data);
                }
            }
            private static void notifyError(AudioDataListener i, Exception e) {
                if (i != null) {
                    i.onError(e);
                }
            }
        }
        );
    }

    /**
     * Converts interleaved little-endian PCM into level bytes: each first-channel sample is scaled
     * to about -1..1, squared and summed, and every windowSize samples the sum becomes one RMS
     * byte kept in buffer. State carries across feed calls, so one window may span several decoded
     * buffers; reset clears it.
     */
    static class WaveformEncoder {

        private final int channels;
        private final int bitDepth;
        /**
         * Number of first-channel samples per output byte; sampleCount and energySum hold the
         * partial window between feed calls.
         */
        private final long windowSize;
        private long sampleCount = 0;
        private float energySum = 0;
        private ByteList buffer = new ByteList();

        public WaveformEncoder(int channels, int bits, int interval) {
            this.channels = channels;
            this.bitDepth = bits;
            this.windowSize = interval;
        }

        /**
         * The caller's position and limit on buffer are overwritten. Only 8, 16 and 32 bit depths
         * are read; any other depth adds nothing.
         */
        public void feed(ByteBuffer buffer, int offset, int size) {
            ((Buffer) buffer).position(offset);
            ((Buffer) buffer).limit(offset + size);
            switch (bitDepth) {
                case 8 : accumulate8Bit(buffer);  break;
                case 16: accumulate16Bit(buffer); break;
                case 32: accumulate32Bit(buffer); break;
            }
        }

        private void accumulate8Bit(ByteBuffer buffer) {
            // 8-bit PCM is unsigned with 128 as zero: byte 0 gives -1.0, 128 gives 0.0, 255 gives
            // about 0.992. With two channels the second byte of each frame is skipped, so only the
            // first channel is measured.
            int n = buffer.remaining() / channels;
            for (int i = 0; i < n; i++) {
                float sample = (((buffer.get() & 0xFF) - 128) / 128.0f);
                if (channels == 2) buffer.get();
                accumulateSample(sample);
            }
        }

        private void accumulate16Bit(ByteBuffer buffer) {
            // n counts whole frames, remaining bytes over channels over 2 bytes per sample; a
            // trailing partial frame is left unread.
            int n = buffer.remaining() / channels / 2;
            for (int i = 0; i < n; i++) {
                // Little-endian, with the low byte masked and the high byte keeping its sign:
                // bytes 0x00, 0x80 give -32768 and a sample of -1.0.
                short raw = (short) ((buffer.get() & 0xFF) | (buffer.get() << 8));
                float sample = raw / 32768.0f;
                if (channels == 2) { buffer.get(); buffer.get(); }
                accumulateSample(sample);
            }
        }

        private void accumulate32Bit(ByteBuffer buffer) {
            int n = buffer.remaining() / channels / 4;
            for (int i = 0; i < n; i++) {
                // Same little-endian assembly over four bytes, only the top byte sign-extended;
                // dividing by 2^31 maps the most negative value to -1.0.
                int raw = ((buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8)
                        | ((buffer.get() & 0xFF) << 16) | (buffer.get() << 24));
                float sample = raw / 2147483648.0f;
                if (channels == 2) { buffer.get(); buffer.get(); buffer.get(); buffer.get(); }
                accumulateSample(sample);
            }
        }

        // Emits one RMS level byte per windowSize samples.
        private void accumulateSample(float sample) {
            // The check happens before the new sample is added, so a full window is written only
            // when the following sample arrives.
            if (sampleCount == windowSize) {
                // The mean square becomes RMS, is doubled, scaled by 256, shifted by -128 and
                // clamped: silence gives -128, RMS 0.25 gives 2 * 0.25 * 256 - 128 = 0, and RMS
                // 0.5 or more gives 127.
                byte rms = (byte) MathUtils.clamp((float)(2.0f * Math.sqrt(energySum / windowSize)) * 256 - 128, -128, 127);
                buffer.add(rms);
                sampleCount = 0;
                energySum = 0;
            }
            sampleCount++;
            energySum += sample * sample;
        }

        /**
         * Clears the partial window and the stored level bytes so the encoder can start a new
         * waveform.
         */
        public void reset() {
            sampleCount = 0;
            energySum = 0;
            buffer.reset();
        }

        public byte[] toBytes() {
            return buffer.toArray();
        }
    }
}
