package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * The video codec behind FrameDecoder: frames are drawn into its surface and come out as encoded
 * buffers of the config's mime type, size and frame rate.
 */
public class VideoDecoder extends BaseCodec<DecoderConfig> {

    private static final int DEFAULT_FRAME_RATE = 30;
    private static final float BITS_PER_PIXEL = 0.25f;
    private static final int I_FRAME_INTERVAL_S = 1;

    private Surface inputSurface;

    public VideoDecoder(DecoderConfig config) {
        super(config);
    }

    @Override
    protected MediaCodec createPrimaryCodec(DecoderConfig config) throws IOException {
        return createSoftwareEncoder(config.getMimeType());
    }

    @Override
    protected MediaCodec createFallbackCodec(DecoderConfig config) throws IOException {
        return createHardwareEncoder(config.getMimeType());
    }

    @Override
    protected void configureCodec(MediaCodec codec, DecoderConfig config) {
        int frameRate = config.getFrameRate() > 0 ? config.getFrameRate() : DEFAULT_FRAME_RATE;
        MediaFormat format = MediaFormat.createVideoFormat(config.getMimeType(), config.getWidth(), config.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (config.getWidth() * config.getHeight() * frameRate * BITS_PER_PIXEL));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made between configure and start.
        inputSurface = codec.createInputSurface();
    }

    /**
     * The surface frames are drawn into; null until prepare succeeded.
     */
    public Surface getOutputSurface() {
        return inputSurface;
    }

    /**
     * A surface codec takes no input buffers: once prepared it runs and its output can be fetched.
     */
    public void start() {
        if (state == CodecState.PREPARE) {
            state = CodecState.RUNNING;
        }
    }

    /** No more frames will be drawn: the codec ends its output after the last one. */
    public void signalEndOfInput() {
        if (state == CodecState.RUNNING && !inputEos) {
            codec.signalEndOfInputStream();
            inputEos = true;
        }
    }
}
