/*
 * Adds video size limits to the codec base: after start it reads the supported width and height
 * ranges and alignments from the codec capabilities, and on release resets them to -1 and 16.
 * Subclasses use alignWidth, alignHeight and isSizeSupported while configuring, and the output
 * size is taken from each format change.
 */
package melrelor.codec2;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Range;

import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public abstract class VideoCodec extends BaseCodec implements VideoSizeLimits {

	private int minWidth = -1;
	private int minHeight = -1;
	private int maxWidth = -1;
	private int maxHeight = -1;
	private int widthAlignment = 16;
	private int heightAlignment = 16;
	private int outputWidth;
	private int outputHeight;

	public VideoCodec(int codecType, int mediaType) {
		super(codecType, mediaType);
	}

	/**
	 * Runs after configure, so during configure the limits still hold their reset values and
	 * isSizeSupported returns true. Below API 21 the defaults stay.
	 */
	@Override
	protected void onStarted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodecInfo.VideoCapabilities videoCapabilities = getCodecCapabilities().getVideoCapabilities();
			Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
			Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
			if (widthRange != null && heightRange != null) {
				this.minWidth = widthRange.getLower();
				this.minHeight = heightRange.getLower();
				this.maxWidth = widthRange.getUpper();
				this.maxHeight = heightRange.getUpper();
			}
			this.widthAlignment = videoCapabilities.getWidthAlignment();
			this.heightAlignment = videoCapabilities.getHeightAlignment();
		}
	}

	/**
	 * Compares the cropped size of the configured format with the size the codec reports and logs
	 * a warning when they differ.
	 */
	@Override
	protected void onOutputFormatChanged(MediaFormat outputFormat) {
		super.onOutputFormatChanged(outputFormat);
		int inputWidth = MediaFormatUtils.getCroppedWidth(getOutputFormat());
		int inputHeight = MediaFormatUtils.getCroppedHeight(getOutputFormat());
		outputWidth = MediaFormatUtils.getCroppedWidth(outputFormat);
		outputHeight = MediaFormatUtils.getCroppedHeight(outputFormat);
		if (inputWidth != outputWidth || inputHeight != outputHeight) {
			MediaLog.warn(getName() + " size is not same width[output=" + outputWidth + ",input=" + inputWidth + "],height:[output=" + outputHeight + ",input=" + inputHeight + "]");
		}
	}

	@Override
	protected void onReleased() {
		super.onReleased();
		this.minWidth = -1;
		this.minHeight = -1;
		this.maxWidth = -1;
		this.maxHeight = -1;
		this.widthAlignment = 16;
		this.heightAlignment = 16;
		this.outputWidth = 0;
		this.outputHeight = 0;
	}

	@Override
	public int getOutputWidth() {
		return outputWidth;
	}

	@Override
	public int getOutputHeight() {
		return outputHeight;
	}

	@Override
	public int getWidthAlignment() {
		return widthAlignment;
	}

	@Override
	public int getHeightAlignment() {
		return heightAlignment;
	}

	/**
	 * Checks area, not each side, and only once all four limits are positive; the upper bound has
	 * 1.5 slack, so with max 1920x1088 (2,088,960) the limit is 3,133,440.
	 */
	@Override
	public boolean isSizeSupported(int width, int height) {
		boolean support = true;
		if (minWidth > 0 && minHeight > 0 && maxWidth > 0 && maxHeight > 0) {
			support = width * height >= minWidth * minHeight && width * height <= maxWidth * maxHeight * (1.5);
		}
		return support;
	}

	/**
	 * Rounds up to the next multiple, for example 1080 with alignment 16 gives ceil(67.5) = 68, so
	 * 1088.
	 */
	@Override
	public int alignHeight(int height) {
		int alignment = getHeightAlignment();
		return (int) Math.ceil(height / (double) alignment) * alignment;
	}

	@Override
	public int alignWidth(int width) {
		int alignment = getWidthAlignment();
		return (int) Math.ceil(width / (double) alignment) * alignment;
	}

	@Override
	public int getMaxHeight() {
		return this.maxHeight;
	}

	@Override
	public int getMaxWidth() {
		return this.maxWidth;
	}

	@Override
	public int getMinHeight() {
		return this.minHeight;
	}

	@Override
	public int getMinWidth() {
		return this.minWidth;
	}

	@Override
	public String toString() {
		return "SyncVideoCodec{" +
				"minWidth=" + minWidth +
				", minHeight=" + minHeight +
				", maxWidth=" + maxWidth +
				", maxHeight=" + maxHeight +
				", widthAlignment=" + widthAlignment +
				", heightAlignment=" + heightAlignment +
				'}';
	}

	/**
	 * Limits are appended only after onStarted has read a positive minimum width.
	 */
	@Override
	public String getName() {
		if (minWidth > 0) {
			return super.getName() + "[" +
					"minWidth=" + minWidth +
					", minHeight=" + minHeight +
					", maxWidth=" + maxWidth +
					", maxHeight=" + maxHeight +
					", widthAlignment=" + widthAlignment +
					", heightAlignment=" + heightAlignment +
					']';
		} else {
			return super.getName();
		}
	}
}
