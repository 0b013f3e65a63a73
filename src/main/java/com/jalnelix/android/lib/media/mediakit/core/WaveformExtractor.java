/*
 * Builds a coarse loudness waveform for a MediaFile's audio track on the IoExecutor and delivers
 * it as a byte array to a callback on the main thread. The extractor reads a sample, then seeks a
 * step ahead to the next sync sample, packing several extracted samples into each AudioEncoder
 * input buffer. The codec's output is fed to WaveformBuilder, which reads it as little-endian
 * integer PCM and reduces groups of frames to one RMS byte each. Any failure goes to the
 * callback's onError, and the extractor, codec and builder are released or reset on every path.
 */
package com.jalnelix.android.lib.media.mediakit.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.core.math.MathUtils;

import com.jalnelix.android.lib.media.mediakit.core.codec.AudioEncoder;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecBuffer;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecState;
import com.jalnelix.android.lib.media.mediakit.core.codec.EncoderConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import melrelor.decode2.ByteList;
import melrelor.image.ExtractorUtils;
import melrelor.image.IoExecutor;
import melrelor.image.MediaFormatUtils;
import melrelor.media2.MediaFile;

public class WaveformExtractor {

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * length is divided by 16 to size the seek step, so a length under 16 divides by zero. The
   * resulting ArithmeticException is reported through onError.
   */
  public static void extractWaveform(
      final MediaFile source, final int length, final AudioDataCallback callback) {
    IoExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            MediaExtractor extractor = null;
            AudioEncoder audioEncoder = null;
            WaveformBuilder waveformBuilder = null;
            try {
              // A source without audio fails at once, through the same onError path.
              if (!source.hasAudio()) {
                throw new IllegalArgumentException("file " + source.getPath() + " has no audio");
              }
              extractor = new MediaExtractor();
              ExtractorUtils.setDataSourcePath(extractor, source.getPath());
              extractor.selectTrack(source.getAudioTrackIndex());
              MediaFormat format = extractor.getTrackFormat(source.getAudioTrackIndex());
              // The duration comes from the track format, while the sample count below uses the
              // MediaFile's own audio duration.
              long durationUs = MediaFormatUtils.getLong(format, MediaFormat.KEY_DURATION);
              int sampleRate = source.getSampleRate();
              int channelCount = source.getChannelCount();
              // Frames in the whole track, multiplied as long. For example, 10,000 ms at 44,100 Hz
              // gives 441,000.
              int numSamples = (int) (source.getAudioDurationMs() * (long) sampleRate / 1000);
              EncoderConfig.EncoderConfigBuilder configBuilder =
                  new EncoderConfig.EncoderConfigBuilder();
              configBuilder.setSampleRate(sampleRate);
              configBuilder.setChannelCount(channelCount);
              configBuilder.setBitrate(source.getAudioBitrate());
              configBuilder.setCodecProfile(source.getAacProfile());
              configBuilder.setBitDepth(source.getBitsPerSample());
              configBuilder.setPcmEncoding(source.getPcmEncoding());
              configBuilder.setMaxInputSize(80 * 1024);
              // The AudioEncoder is configured from the source's own audio parameters, with an 80
              // KB maximum input size.
              audioEncoder = new AudioEncoder(configBuilder.build());
              audioEncoder.start();
              waveformBuilder =
                  new WaveformBuilder(channelCount, source.getBitsPerSample(), numSamples / 16);
              // Example: 10,000,000 µs with length 160 gives 10,000,000 / 10 = 1,000,000, so each
              // read is followed by a jump of about one second.
              long step = durationUs / (length / 16);
              boolean encoderEOS = false;
              // Each pass tries to queue one input buffer and drain one output buffer, until the
              // codec reports CodecState.END.
              while (audioEncoder.getState() != CodecState.END) {
                audioEncoder.fetchInputBuffer();
                CodecBuffer inputBuffer = audioEncoder.peekInputBuffer();
                if (inputBuffer != null) {
                  ByteBuffer buffer = inputBuffer.getBuffer();
                  int bufferSize = buffer.capacity();
                  MediaCodec.BufferInfo bufferInfo = inputBuffer.getBufferInfo();
                  // Packs consecutive extracted samples into the buffer at growing offsets. The
                  // buffer is stamped with the time of the last sample read.
                  if (!encoderEOS) {
                    int offset = 0;
                    int maxSize = 0;
                    while (true) {
                      int size = extractor.readSampleData(buffer, offset);
                      // A negative size means the extractor is exhausted. This buffer still
                      // carries whatever was packed, and later buffers carry the end-of-stream
                      // flag.
                      if (size < 0) {
                        encoderEOS = true;
                        break;
                      }
                      maxSize = Math.max(maxSize, size);
                      offset += size;
                      long timeUs = extractor.getSampleTime();
                      bufferInfo.presentationTimeUs = timeUs;
                      // Skips ahead by step to the next sync sample, so only a spread of samples
                      // across the track is read, not every one.
                      extractor.seekTo(timeUs + step, MediaExtractor.SEEK_TO_NEXT_SYNC);
                      // Stops once the free space is smaller than the largest sample seen, since
                      // the next sample may not fit. For example, with 400-byte samples it stops
                      // when fewer than 400 bytes remain.
                      if (bufferSize - offset < maxSize) {
                        break;
                      }
                    }
                    bufferInfo.size = offset;
                  } else {
                    bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                  }
                  audioEncoder.queueInput();
                }
                // Each output buffer's valid range is fed to the builder before the buffer is
                // released back to the codec.
                audioEncoder.fetchOutputBuffer();
                CodecBuffer outputBuffer = audioEncoder.peekOutputBuffer();
                if (outputBuffer != null) {
                  ByteBuffer buffer = outputBuffer.getBuffer();
                  MediaCodec.BufferInfo bufferInfo = outputBuffer.getBufferInfo();
                  waveformBuilder.feed(buffer, bufferInfo.offset, bufferInfo.size);
                  audioEncoder.releaseOutput();
                }
              }
              // Taken before the reset here and the one in finally, and captured by the posted
              // lambda.
              byte[] waveform = waveformBuilder.getWaveform();
              waveformBuilder.reset();
              mainHandler.post(() -> notifySuccess(callback, waveform));
            } catch (Exception error) {
              // Both success and error callbacks run on the main thread and are skipped for a null
              // callback.
              mainHandler.post(() -> notifyError(callback, error));
            } finally {
              // Each resource is released only if it was created, since setup can fail partway
              // with some references still null.
              if (extractor != null) {
                extractor.release();
              }
              if (audioEncoder != null) {
                audioEncoder.release();
              }
              if (waveformBuilder != null) {
                waveformBuilder.reset();
              }
            }
          }

          private void notifySuccess(AudioDataCallback callback, byte[] audioData) {
            if (callback != null) {
              callback.onData(audioData);
            }
          }

          private void notifyError(AudioDataCallback callback, Exception error) {
            if (callback != null) {
              callback.onError(error);
            }
          }
        });
  }

  /**
   * Reduces PCM frames to one RMS byte per group of samplesPerBar frames. For mono or stereo, only
   * the first channel of each frame is used.
   */
  static class WaveformBuilder {

    private final int channels;
    private final int bitDepth;
    private final long samplesPerBar;

    private long sampleCount = 0;
    private float sumOfSquares = 0f;

    private ByteList waveform = new ByteList();

    public WaveformBuilder(int channels, int bitDepth, int numSamplesPerBar) {
      this.channels = channels;
      this.bitDepth = bitDepth;
      this.samplesPerBar = numSamplesPerBar;
    }

    /**
     * The third argument is a byte count, so the limit is position plus count. For example, offset
     * 0 and size 4096 exposes bytes 0 to 4095.
     */
    public void feed(ByteBuffer buffer, int position, int limit) {
      ((Buffer) buffer).position(position);
      ((Buffer) buffer).limit(position + limit);
      readSamples(buffer);
    }

    /**
     * Bit depths other than 8, 16 and 32 read nothing, so the waveform stays empty.
     */
    private void readSamples(ByteBuffer buffer) {
      switch (bitDepth) {
        case 8:
          readSigned8(buffer);
          break;
        case 16:
          readSigned16(buffer);
          break;
        case 32:
          readSigned32(buffer);
          break;
      }
    }

    private void readSigned8(ByteBuffer buffer) {
      int framesCount = (buffer.remaining() / channels);
      for (int i = 0; i < framesCount; i++) {
        // Bytes are read as unsigned, with 128 as silence: 0x00 maps to -1.0 and 0xFF maps to
        // 127/128.
        float sample = (buffer.get() & 0xFF) - 128;
        sample /= 128f;
        if (channels == 2) {
          buffer.get();
        }
        accumulate(sample);
      }
    }

    private void readSigned16(ByteBuffer buffer) {
      int framesCount = buffer.remaining() / channels / 2;
      for (int i = 0; i < framesCount; i++) {
        // Little-endian: the low byte is masked as unsigned and the high byte keeps its sign, so
        // 0x00 0x80 gives -32768, which is -1.0.
        float sample = (buffer.get() & 0xFF) | (buffer.get() << 8);
        sample /= 32768f;
        // In stereo, the second channel's bytes are skipped.
        if (channels == 2) {
          buffer.get();
          buffer.get();
        }
        accumulate(sample);
      }
    }

    private void readSigned32(ByteBuffer buffer) {
      int framesCount = buffer.remaining() / channels / 4;
      for (int i = 0; i < framesCount; i++) {
        // Little-endian 32-bit, with only the top byte sign-extended. 0x7FFFFFFF divides to 1.0.
        float sample =
            (float)
                    (
                        (buffer.get() & 0xFFL)
                            | ((buffer.get() & 0xFFL) << 8)
                            | ((buffer.get() & 0xFFL) << 16)
                            | ((long) buffer.get() << 24))
                    / Integer.MAX_VALUE;
        if (channels == 2) {
          buffer.get();
          buffer.get();
          buffer.get();
          buffer.get();
        }
        accumulate(sample);
      }
    }

    // Every samplesPerBar samples are reduced to one RMS level stored as a signed byte.
    private void accumulate(float sample) {
      // A bar is emitted on the sample after its group fills, so a final group that never reaches
      // samplesPerBar is not added. The RMS is doubled and mapped from 0..1 to -128..127: an RMS
      // of 0 gives -128, 0.25 gives 0, and 0.5 or more clamps to 127.
      if (sampleCount == samplesPerBar) {
        float rms = (float) Math.sqrt(sumOfSquares / samplesPerBar);
        rms *= 2f;
        float level = (rms * 256 - 128);
        float clamped = MathUtils.clamp(level, -128f, 127f);
        byte wave = (byte) clamped;
        waveform.add(wave);
        sampleCount = 0;
        sumOfSquares = 0;
      }
      sampleCount++;
      sumOfSquares += (sample * sample);
    }

    /**
     * Clears both the pending group and the collected bars.
     */
    public void reset() {
      sampleCount = 0;
      sumOfSquares = 0f;
      waveform.reset();
    }

    public byte[] getWaveform() {
      return waveform.toArray();
    }
  }
}
