/*
 * Size ranges, alignments and output size of a video codec channel, with helpers that align a size
 * and check it against the ranges.
 */
package melrelor.codec2;

public interface VideoSizeLimits extends MediaCodecChannel {
	boolean isSizeSupported(int width, int height);

	int alignHeight(int height);

	int alignWidth(int width);

	int getOutputWidth();

	int getOutputHeight();

	int getWidthAlignment();

	int getHeightAlignment();

	int getMaxHeight();

	int getMaxWidth();

	int getMinHeight();

	int getMinWidth();
}
