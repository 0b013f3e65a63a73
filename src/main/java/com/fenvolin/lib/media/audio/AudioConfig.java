package com.fenvolin.lib.media.audio;

/**
 * How an audio file is played or recorded: channel count, sample rate, bit rate and encoding.
 * A 0 leaves that value to the file or the platform.
 */
public class AudioConfig {
    public final int channelCount;
    public final int sampleRate;
    public final int bitRate;
    public final int audioFormat;

    public AudioConfig(int channelCount, int sampleRate, int bitRate, int audioFormat) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.audioFormat = audioFormat;
    }
}
