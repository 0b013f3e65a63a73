/*
 * Configures a video encoder whose input comes from a Surface created after configure, fed by the
 * caller through getInputSurface. configure picks profile, level, bitrate and bitrate mode from
 * the codec capabilities. When retry is enabled and codec.configure rejects the format, start
 * searches for a smaller supported size, releases the codec and starts once more with it.
 * signalEndOfStream ends input through the codec's surface end-of-stream call.
 */
package melrelor.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public class VideoEncoder2 extends VideoCodec implements AudioCodecChannel {

	/**
	 * Set by signalEndOfStream; makes the next input poll signal end of stream to the codec.
	 */
	private boolean endOfStream = false;
	private boolean retryEnabled;
	/**
	 * Set only when codec.configure itself throws, so other argument errors are never retried.
	 */
	private boolean configureFailed;
	/**
	 * Width and height forced into the second configure, or null.
	 */
	private int[] retrySize;
	private Surface inputSurface;

	private static final int DEFAULT_FRAME_RATE = 30;
	private static final int DEFAULT_I_FRAME_INTERVAL = 1;

	public VideoEncoder2() {
		super(2, 2);
	}

	/**
	 * The first start leaves the state at 2, so releaseCodec can bring it to 16 and the second
	 * super.start runs; without that release it would do nothing.
	 */
	@Override
	public void start() {
		configureFailed = false;
		try {
			super.start();
		} catch (IllegalArgumentException e) {
			if (!retryEnabled || !configureFailed || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				throw e;
			}
			// These are the aligned values configure wrote before codec.configure failed.
			int width = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_WIDTH);
			int height = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_HEIGHT);
			int frameRate = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
			int[] supportedSize = null;
			try {
				MediaCodecInfo.VideoCapabilities capabilities = getCodecCapabilities().getVideoCapabilities();
				if (!capabilities.isSizeSupported(width, height)) {
					supportedSize = findSupportedSize(capabilities, width, height, frameRate);
				}
			} catch (RuntimeException sizeError) {
				e.addSuppressed(sizeError);
				throw e;
			}
			// A size the capabilities call supported is not retried, since shrinking would not
			// help.
			if (supportedSize == null) {
				throw e;
			}
			MediaLog.warn("VideoEncoder configure failed for " + width + "x" + height + "; retry with " + supportedSize[0] + "x" + supportedSize[1]);
			MediaLog.warnStack(e);
			releaseCodec();
			retrySize = supportedSize;
			try {
				super.start();
			} catch (RuntimeException retryError) {
				retryError.addSuppressed(e);
				throw retryError;
			} finally {
				retrySize = null;
				configureFailed = false;
			}
		}
	}

	@Override
	public void configure(MediaCodec codec) {
		MediaCodecInfo.CodecCapabilities codeCapabilities = getCodecCapabilities();
		int frameRate = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
		inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		if (!MediaFormatUtils.hasVideoFrameRate(inputFormat)) {
			throw new IllegalArgumentException(getName() + " input format is not complete, input format" + inputFormat);
		}
		int width = MediaFormatUtils.getInt(inputFormat, "width");
		int height = MediaFormatUtils.getInt(inputFormat, "height");
		width = alignWidth(width);
		height = alignHeight(height);
		// The retry size replaces the aligned size as is.
		if (retrySize != null) {
			width = retrySize[0];
			height = retrySize[1];
		}
		if (!isSizeSupported(width, height)) {
			throw new IllegalArgumentException(getName() + " not support video size (width: " + width + " height: " + height + ")");
		}
		int intraPeriod = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_I_FRAME_INTERVAL, DEFAULT_I_FRAME_INTERVAL);
		// High profile is used if listed on API 24 and later, else Baseline; the level is the
		// highest listed for that profile, at least level 1.
		int profile = getProfile(codeCapabilities);
		int level = getLevel(codeCapabilities, profile);
		int bitrate = MediaFormatUtils.getInt(inputFormat, MediaFormat.KEY_BIT_RATE, estimateBitrate(width, height, frameRate));
		inputFormat.setInteger(MediaFormat.KEY_WIDTH, width);
		inputFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
		inputFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
		inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		inputFormat.setInteger(MediaFormat.KEY_LEVEL, level);
		// With 1280x720 the maximum input size is 921,600 bytes.
		inputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height);
		inputFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodecInfo.EncoderCapabilities encoderCapabilities = codeCapabilities.getEncoderCapabilities();
			// Prefers variable, then constant, then constant-quality bitrate mode; with none
			// supported no mode key is set.
			if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
				inputFormat.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
			} else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
				inputFormat.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
			} else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
				inputFormat.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
			}
		}
		inputFormat.setInteger("i-frame-interval", intraPeriod);
		try {
			codec.configure(inputFormat, null, null, encodeFlag);
		} catch (IllegalArgumentException e) {
			configureFailed = true;
			throw e;
		}
		// The input surface must come after configure and before the codec starts, which this
		// order keeps.
		this.inputSurface = codec.createInputSurface();
		this.endOfStream = false;
		if (this.inputSurface == null) {
			throw new IllegalStateException(getName() + " create inputSurface fail");
		}
	}

	@Override
	protected boolean fetchInputBuffer(MediaCodec codec) {
		if (endOfStream) {
			try {
				codec.signalEndOfInputStream();
			} catch (Exception e) {
				MediaLog.warnStack(e);
			}
		}
		return endOfStream;
	}

	public void signalEndOfStream() {
		this.endOfStream = true;
		this.isInputEos();
	}

	@Override
	public void stopCodec() {
		super.stopCodec();
		this.endOfStream = false;
	}

	@Override
	protected void onReleased() {
		super.onReleased();
		Surface surface = inputSurface;
		inputSurface = null;
		endOfStream = false;
		if (surface != null) {
			surface.release();
		}
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	public void setRetryEnabled(boolean enabled) {
		this.retryEnabled = enabled;
	}

	/**
	 * Returns the size unchanged if it and the frame rate are supported. Otherwise it scales down
	 * to fit the upper bounds, rounds to the alignment, and steps the width down one alignment at
	 * a time with the height kept proportional. For example, 3840x2160 with upper bounds 1920x1088
	 * and alignment 2 scales by 0.5 to 1920x1080. It throws once below the lower bounds.
	 */
	private int[] findSupportedSize(MediaCodecInfo.VideoCapabilities capabilities, int width, int height, int frameRate) {
		if (capabilities.areSizeAndRateSupported(width, height, frameRate)) {
			return new int[]{width, height};
		}
		int widthAlignment = capabilities.getWidthAlignment();
		int heightAlignment = capabilities.getHeightAlignment();
		double scale = Math.min(1.0d, Math.min(
				capabilities.getSupportedWidths().getUpper() / (double) width,
				capabilities.getSupportedHeights().getUpper() / (double) height
		));
		int currentWidth = ((int) (width * scale) / widthAlignment) * widthAlignment;
		while (currentWidth >= capabilities.getSupportedWidths().getLower()) {
			int currentHeight = ((int) (currentWidth * height / (double) width) / heightAlignment) * heightAlignment;
			if (currentHeight < capabilities.getSupportedHeights().getLower()) {
				break;
			}
			if (capabilities.areSizeAndRateSupported(currentWidth, currentHeight, frameRate)) {
				return new int[]{currentWidth, currentHeight};
			}
			currentWidth -= widthAlignment;
		}
		throw new IllegalArgumentException(getName() + " cannot support recording size " + width + "x" + height + " at " + frameRate + " fps");
	}

	private int getProfile(MediaCodecInfo.CodecCapabilities capabilities) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
				if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
					return MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
				}
			}
		}
		return MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
	}

	private int getLevel(MediaCodecInfo.CodecCapabilities capabilities, int profile) {
		int level = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
		for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
			if (profileLevel.profile == profile && profileLevel.level > level) {
				level = profileLevel.level;
			}
		}
		return level;
	}

	/**
	 * For example 1280x720 at 30 fps gives 27,648,000 x 1.5 x 0.07 = 2,903,040; 1920x1080 at 30
	 * fps gives 6,531,840, capped to 3,000,000.
	 */
	private int estimateBitrate(int width, int height, int frameRate) {
		int bitrate = (int) (width * height * frameRate * 1.5d * 0.07f);
		return bitrate < 3_000_000 ? bitrate : 3_000_000;
	}
}
