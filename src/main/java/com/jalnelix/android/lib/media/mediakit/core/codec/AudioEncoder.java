package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Audio codec driven buffer by buffer through BaseCodec: compressed packets go in, PCM of the
 * config's rate, channels and encoding comes out.
 */
public class AudioEncoder extends BaseCodec<EncoderConfig> {

    public AudioEncoder(EncoderConfig config) {
        super(config);
    }

    /** Creates and starts the codec. */
    public void start() {
        prepare();
    }

    @Override
    protected MediaCodec createPrimaryCodec(EncoderConfig config) throws IOException {
        return createSoftwareDecoder(config.getMimeType());
    }

    @Override
    protected MediaCodec createFallbackCodec(EncoderConfig config) throws IOException {
        return createHardwareDecoder(config.getMimeType());
    }

    @Override
    protected void configureCodec(MediaCodec codec, EncoderConfig config) {
        MediaFormat format = MediaFormat.createAudioFormat(config.getMimeType(), config.getSampleRate(), config.getChannelCount());
        if (config.getBitrate() > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.getBitrate());
        }
        if (config.getCodecProfile() > 0) {
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, config.getCodecProfile());
        }
        if (config.getPcmEncoding() > 0) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, config.getPcmEncoding());
        }
        if (config.getMaxInputSize() > 0) {
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, config.getMaxInputSize());
        }
        codec.configure(format, null, null, 0);
    }
}
