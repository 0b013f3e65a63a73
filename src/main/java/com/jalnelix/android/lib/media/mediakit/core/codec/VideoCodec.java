/*
 * Sets up a video decoder for BaseCodec: prepare tries a hardware decoder for the config's MIME
 * type first and a software one if that fails. configureCodec rounds the size up to the codec's
 * alignment, adds the optional codec-specific data, rotation and maximum input size, and binds the
 * config's surface as the output.
 */
package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import melrelor.image.CodecUtils;

public class VideoCodec extends BaseCodec<VideoConfig> {

    public VideoCodec(VideoConfig config) {
        super(config);
    }

    protected MediaCodec createHardwareCodec(VideoConfig config) throws IOException {
        return createHardwareDecoder(config.getMimeType());
    }

    protected MediaCodec createSoftwareCodec(VideoConfig config) throws IOException {
        return createSoftwareDecoder(config.getMimeType());
    }

    @Override
    protected void configureCodec(MediaCodec codec, VideoConfig config) {
        Surface surface = config.getSurface();

        // Alignment values come from CodecUtils for this codec and MIME type and are used as
        // divisors below.
        int wa = CodecUtils.getWidthAlignment(codec, config.getMimeType());
        int ha = CodecUtils.getHeightAlignment(codec, config.getMimeType());


        // Align the size to the codec's width and height alignment
        int width = (int) Math.ceil(config.getWidth() / (double) wa) * wa;
        // Rounds up to a multiple of the alignment, for example a width of 1080 with alignment 16
        // gives ceil(67.5) × 16 = 1088.
        int height = (int) Math.ceil(config.getHeight() / (double) ha) * ha;

        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, config.getMimeType());
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);

        // csd-0 and csd-1 are set only when the config supplies them; otherwise the decoder must
        // get that data from the stream.
        if (config.getCsd0() != null) {
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(config.getCsd0()));
        }

        if (config.getCsd1() != null) {
            mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(config.getCsd1()));
        }

        mediaFormat.setInteger(MediaFormat.KEY_ROTATION, config.getRotation());
        // The aligned pixel count caps the input buffer size, for example 1088 × 1920 = 2088960
        // bytes.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);

        // Output goes to the config's surface; with a null surface the decoded frames come back in
        // output ByteBuffers.
        codec.configure(mediaFormat, surface, null, 0);
    }

    @Override
    protected MediaCodec createPrimaryCodec(VideoConfig config) throws IOException {
        // Primary is software, used only when the hardware fallback cannot be created or started.
        return createSoftwareCodec(config);
    }

    @Override
    protected MediaCodec createFallbackCodec(VideoConfig config) throws IOException {
        // Returned first by prepare's order, so hardware decoding is preferred whenever one exists
        // for the MIME type.
        return createHardwareCodec(config);
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat mediaFormat) {

    }
}
