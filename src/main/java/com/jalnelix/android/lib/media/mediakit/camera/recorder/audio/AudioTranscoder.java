package com.jalnelix.android.lib.media.mediakit.camera.recorder.audio;

import android.media.AudioFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Wraps an AudioTimeStretcher for 16-bit PCM. Call configure, then start, then
 * writeInput/readOutput, and drain at the end; tempo and pitch are read only when start builds the
 * stretcher.
 */
public final class AudioTranscoder {

    /**
     * An unset audio format value.
     */
    public static final int UNSET_VALUE = -1;

    /**
     * Bounds for setTempo and setPitch; requests outside them are clamped, not rejected.
     */
    public static final float MAX_TEMPO = 8.0F;

    public static final float MIN_TEMPO = 0.1F;

    public static final float MAX_PITCH = 8.0F;

    public static final float MIN_PITCH = 0.1F;

    public static final int UNSET_POSITION = -1;

    /**
     * A tempo or pitch within 0.01 of 1, such as 1.005, counts as unchanged in needsResampling.
     */
    private static final float TEMPO_EPSILON = 0.01F;
    /**
     * Below this many output bytes, scaleTimestamp multiplies by tempo instead of using the byte
     * counts.
     */
    private static final int MIN_OUTPUT_FOR_SCALING = 1024;
    private AudioTimeStretcher audioProcessor;
    private long inputByteCount;
    private long outputByteCount;
    private boolean flushed;
    private ByteBuffer emptyBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
    //播放倍速
    private float tempo = 1.0F;
    //音调
    private float pitch = 1.0F;
    private int inputChannels = UNSET_VALUE;
    //输入采样率
    private int inputSampleRate = UNSET_VALUE;
    private int outputSampleRate = UNSET_VALUE; //输出采样率
    //期望输出采样率
    private int requestedSampleRate = UNSET_VALUE; // May differ from inputSampleRate.

    public AudioTranscoder() {
        // Do nothing.
    }

    /**
     * @param speed the target speed factor.
     * @return the actual new speed.
     */
    public float setTempo(float speed) {
        // Clamped into [0.1, 8], so 10 becomes 8 and 0 becomes 0.1. The new value takes effect
        // only at the next start.
        this.tempo = clampFloat(speed, MIN_TEMPO, MAX_TEMPO);
        return tempo;
    }

    /**
     * @return the requested pitch, not the clamped value.
     */
    public float setPitch(float pitch) {
        this.pitch = clampFloat(pitch, MIN_PITCH, MAX_PITCH);
        return pitch;
    }

    /**
     * Only configure reads this, so a rate set after configure applies at the next configure call.
     * UNSET_VALUE keeps the input rate.
     */
    public void setOutputSampleRate(int sampleRate) {
        this.requestedSampleRate = sampleRate;
    }

    /**
     * Scales a timestamp to take any playback speeding into account.
     *
     * @param timestamp A timestamp, in microseconds.
     * @return The scaled timestamp.
     */
    public long scaleTimestamp(long timestamp) {
        // With equal rates the timestamp is multiplied by input bytes / output bytes, so 4096
        // bytes in and 2048 out doubles it. With differing rates, each count is weighted by the
        // opposite rate.
        if (outputByteCount >= MIN_OUTPUT_FOR_SCALING) {
            return outputSampleRate == inputSampleRate
                    ? scaleByRatio(timestamp, inputByteCount, outputByteCount)
                    : scaleByRatio(timestamp, inputByteCount * outputSampleRate, outputByteCount
                    * inputSampleRate);
        } else {
            // If there isn't enough output data yet, scale by the tempo.
            return (long) (timestamp * (double) tempo);
        }
    }

    /**
     * Configures the transcoder for input of a provided format.
     *
     * @param inputSampleRate The input sample rate, in Hz.
     * @param inputChannels   The number of input channels.
     * @param encoding        The input encoding; only {@link AudioFormat#ENCODING_PCM_16BIT} is handled.
     * @return Whether the configuration changed.
     * @throws UnhandledFormatException Thrown if the encoding is unhandled.
     */
    public boolean configure(int inputSampleRate, int inputChannels, int encoding) throws UnhandledFormatException {
        int outputSampleRate = this.requestedSampleRate == UNSET_VALUE ? inputSampleRate : this.requestedSampleRate;
        if (encoding != AudioFormat.ENCODING_PCM_16BIT) {
            throw new UnhandledFormatException(inputSampleRate, inputChannels, encoding);
        }

        // An unchanged format returns false and keeps all state; a change does not rebuild the
        // stretcher until start.
        if (this.inputSampleRate == inputSampleRate && this.inputChannels == inputChannels
                && this.outputSampleRate == outputSampleRate) {
            return false;
        }
        this.inputSampleRate = inputSampleRate;
        this.inputChannels = inputChannels;
        this.outputSampleRate = outputSampleRate;

        return true;
    }

    /**
     * Returns whether tempo, pitch or sample rate differ from the input, so that input needs processing.
     * When returning {@code false}, input data can be passed through.
     */
    public boolean needsResampling() {
        return Math.abs(tempo - 1f) >= TEMPO_EPSILON
                || Math.abs(pitch - 1f) >= TEMPO_EPSILON
                || outputSampleRate != inputSampleRate;
    }

    /**
     * Returns the number of input audio channels.
     */
    public int getInputChannels() {
        return inputChannels;
    }

    /**
     * Returns the audio output sample rate, in Hz.
     */
    public int getOutputSampleRate() {
        return outputSampleRate;
    }

    /**
     * Writes all remaining bytes of the input buffer to the processor and advances its position.
     */
    public void writeInput(ByteBuffer inputBuffer) {
        if (inputBuffer.hasRemaining()) {
            // The short view starts at the current position, uses the buffer's byte order and does
            // not move the parent, so the position is advanced by hand afterwards. start must have
            // run first; inputByteCount counts bytes.
            ShortBuffer shortBuffer = inputBuffer.asShortBuffer(); //以 short 视图读取此 ByteBuffer
            int bytesRead = inputBuffer.remaining();//返回缓冲区剩余可读取的数量
            inputByteCount += bytesRead;
            audioProcessor.putSamples(shortBuffer);
            ((Buffer) inputBuffer).position(inputBuffer.position() + bytesRead);
        }
    }

    /**
     * Returns the number of output bytes available to read.
     *
     */
    public int getPendingOutputBytes() {
        // Assumes 2 bytes per sample: 1024 available samples in stereo is 1024 * 2 * 2 = 4096
        // bytes.
        return audioProcessor == null ? 0
                : audioProcessor.getAvailableSamples() * inputChannels * 2;

    }

    /**
     * Flushes the processor and marks the stream as ending.
     */
    public void drain() {
        audioProcessor.flush();
        flushed = true;
    }

    /**
     * 读取指定字节数的输出到 ByteBuffer。
     *
     * @param buffer any output ByteBuffer to fill.
     * @return true if the buffer has been filled with output data.
     */
    public boolean readOutput(ByteBuffer buffer, int offset, int length) {

        if (buffer == null) {
            return false;
        }
        // No partial reads: if fewer bytes are pending than length, this returns false and leaves
        // the buffer untouched.
        if (length > getPendingOutputBytes()) {
            return false;
        }
        if (audioProcessor == null) {
            return false;
        }

        ((Buffer) buffer).position(offset);
        ((Buffer) buffer).limit(offset + length);

        outputByteCount += length;

        // The view spans exactly offset..offset+length; position and limit are restored afterwards
        // so the caller sees that window.
        ShortBuffer shortBuffer = buffer.asShortBuffer();
        audioProcessor.receiveSamples(shortBuffer);
        ((Buffer) buffer).position(offset);
        ((Buffer) buffer).limit(offset + length);
        return true;
    }

    /**
     * 如果输出流已完全读取，为true。
     *
     */
    public boolean isDrained() {
        // Always false before drain; after it, true once no samples remain.
        return flushed && !(audioProcessor != null
                && audioProcessor.getAvailableSamples() != 0);
    }

    /**
     * Starts using the currently configured format.
     */
    public void start() {
        // Built from the configured rates, channels, tempo and pitch, so configure must come
        // first; the counters restart at zero.
        audioProcessor = new AudioTimeStretcher(inputSampleRate, inputChannels,
                tempo, pitch, outputSampleRate);
        inputByteCount = 0;
        outputByteCount = 0;
        flushed = false;
    }

    /**
     * Resets the configuration and state.
     */
    public void reset() {
        // Tempo and pitch are kept; everything else returns to unset.
        audioProcessor = null;
        inputChannels = UNSET_VALUE;
        inputSampleRate = UNSET_VALUE;
        outputSampleRate = UNSET_VALUE;
        inputByteCount = 0;
        outputByteCount = 0;
        flushed = false;
        requestedSampleRate = UNSET_VALUE;
    }

    private static float clampFloat(float input, float min, float max) {
        return Math.max(min, Math.min(input, max));
    }

    /**
     * Uses exact integer math when one count divides the other, otherwise a double ratio:
     * (1,000,000, 2048, 4096) gives 500,000 and (1,000,000, 3, 2) gives 1,500,000.
     */
    private static long scaleByRatio(long value, long multiplier, long divisor) {

        if (divisor >= multiplier && divisor % multiplier == 0) {
            long multiplicationFactor = divisor / multiplier;
            return value / multiplicationFactor;
        } else if (divisor < multiplier && multiplier % divisor == 0) {
            long divisionFactor = multiplier / divisor;
            return value * divisionFactor;
        } else {
            double multiplicationFactor = (double) multiplier / (double) divisor;
            return (long) (value * multiplicationFactor);
        }
    }

    final class UnhandledFormatException extends Exception {
        public UnhandledFormatException(
                int inputSampleRate,
                int inputChannels,
                int encoding) {
            super("Unhandled format: " + inputSampleRate + " Hz, " + inputChannels
                    + " channels in encoding " + encoding);
        }

    }

    /**
     * Fixed at 2 because only ENCODING_PCM_16BIT gets through configure.
     */
    public int getBytesPerSample() {
        return 2;
    }
}
