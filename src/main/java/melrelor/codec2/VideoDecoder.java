/*
 * Configures a video decoder that renders into a caller-supplied Surface. setOutputSurface must be
 * called before start. configure checks the surface and input format, rounds the size up to the
 * alignment, forces a flexible YUV420 color format and, for AVC, supplies default codec-specific
 * data when the format lacks it.
 */
package melrelor.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.view.Surface;

import java.nio.ByteBuffer;

import melrelor.image.MediaFormatUtils;

public class VideoDecoder extends VideoCodec {

	/**
	 * Built-in byte tables passed as the defaults for the AVC csd-0 and csd-1 entries.
	 */
	private static final byte[] spsData = {
			0x00, 0x00, 0x00, 0x01, 0x43, 0x42, 0x00, 0x2A, (byte) 0x95, (byte) 0xA8, 0x1E, 0x00, (byte) 0x89, (byte) 0xF9, 0x66, (byte) 0xE0, 0x20, 0x20, 0x20, 0x40
	};
	private static final byte[] ppsData = {
			0x00, 0x00, 0x00, 0x01, 0x44, (byte) 0xCE, 0x3C, (byte) 0x80, 0x00, 0x00, 0x00, 0x01, 0x06, (byte) 0xE5, 0x01, (byte) 0x97, (byte) 0x80
	};
	private Surface outputSurface;

	public VideoDecoder() {
		super(1, 2);
	}

	public void setOutputSurface(Surface outputSurface) {
		this.outputSurface = outputSurface;
	}

	@Override
	public void configure(MediaCodec codec) {
		if (this.outputSurface == null) {
			throw new NullPointerException(getName() + " must be set outputSurface");
		}
		if (!this.outputSurface.isValid()) {
			throw new IllegalStateException(getName() + " outputSurface is not valid");
		}
		// Non-empty here, since start rejects a format without a mime type.
		String mimeType = MediaFormatUtils.getString(inputFormat, "mime");

		if (!MediaFormatUtils.isVideoFormat(inputFormat)) {
			throw new IllegalArgumentException(getName() + " input format is not complete, input format" + inputFormat);
		}
		int colorFormat = MediaFormatUtils.getInt(inputFormat, "color-format");
		// A color format of zero or less is accepted; any other value must pass the YUV420 check.
		if (colorFormat > 0 && !MediaFormatUtils.isYuv420Format(colorFormat)) {
			throw new IllegalArgumentException(getName() + " only  support yuv420, color format is " + Integer.toHexString(colorFormat));
		}
		int width = MediaFormatUtils.getInt(inputFormat, "width");
		int height = MediaFormatUtils.getInt(inputFormat, "height");
		// With the reset alignment of 16, 1920x1080 becomes 1920x1088 and is written back into the
		// format.
		width = alignWidth(width);
		height = alignHeight(height);
		if (!isSizeSupported(width, height)) {
			throw new IllegalArgumentException(getName() + " not support video size (width: " + width + " height: " + height + ")");
		}
		inputFormat.setInteger("width", width);
		inputFormat.setInteger("height", height);
		inputFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

		if (mimeType.toLowerCase().equalsIgnoreCase("video/avc")) {
			ByteBuffer csd0 = MediaFormatUtils.getByteBuffer(inputFormat, "csd-0", ByteBuffer.wrap(spsData));
			ByteBuffer csd1 = MediaFormatUtils.getByteBuffer(inputFormat, "csd-1", ByteBuffer.wrap(ppsData));
			inputFormat.setByteBuffer("csd-0", csd0);
			inputFormat.setByteBuffer("csd-1", csd1);
		}

		codec.configure(inputFormat, this.outputSurface, null, this.encodeFlag);
	}

}
