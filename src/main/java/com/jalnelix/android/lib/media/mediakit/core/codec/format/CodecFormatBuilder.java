package com.jalnelix.android.lib.media.mediakit.core.codec.format;

import android.media.AudioFormat;
import android.media.MediaFormat;

/**
 * Builds the MediaFormat of an audio codec from its mime type, sample rate, channel count and
 * PCM bit depth (8, 16 or 32 bits; 16 when unset).
 */
public class CodecFormatBuilder {

    private String mimeType;
    private int sampleRate;
    private int channelCount;
    private int bitDepth = 16;

    public CodecFormatBuilder setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public CodecFormatBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public CodecFormatBuilder setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public CodecFormatBuilder setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
        return this;
    }

    public MediaFormat build() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding(bitDepth));
        return format;
    }

    private static int pcmEncoding(int bitDepth) {
        switch (bitDepth) {
            case 8:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 32:
                return AudioFormat.ENCODING_PCM_FLOAT;
            default:
                return AudioFormat.ENCODING_PCM_16BIT;
        }
    }
}
