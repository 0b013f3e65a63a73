/*
 * Decodes the video track of a file and fills in the codec's output format in place when it is
 * reported. The codec aligns the sizes, and color format and frame rate get defaults when absent.
 * For AVC, missing codec-specific data is replaced with built-in byte arrays. It also tracks the
 * displayed size, swapping width and height for a 90 or 270 degree rotation, and notifies
 * registered listeners only when that size changes.
 */
package framework.decode;

import android.media.MediaFormat;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.HardwareCodecFrame;

import framework.util2.ListUtils;
import framework.util2.MediaFormatUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoDecoder extends BaseDecoder {
    private static final String KEY_CSD_0 = "csd-0";
    private static final String KEY_CSD_1 = "csd-1";
    /**
     * Used when the output format has no frame rate.
     */
    private static final int DEFAULT_FRAME_RATE = 20;
    /**
     * Written into the output format when it has no color format.
     */
    private static final int DEFAULT_COLOR_FORMAT = 2135033992;
    /**
     * Used for csd-0 and csd-1 only when AVC output lacks them.
     */
    private static final byte[] DEFAULT_SPS = new byte[]{0, 0, 0, 1, 67, 66, 0, 42, (byte) 149, (byte) 168, 30, 0, (byte) 137, (byte) 249, 102, (byte) 224, 32, 32, 32, 64};
    private static final byte[] DEFAULT_PPS = new byte[]{0, 0, 0, 1, 68, (byte) 206, 60, (byte) 128, 0, 0, 0, 1, 6, (byte) 229, 1, (byte) 151, (byte) 128};
    /**
     * Notified from updateSize in registration order.
     */
    private List<SizeListener> sizeListeners = new ArrayList<>();
    /**
     * Both start at zero, so the first non-zero size reported notifies the listeners.
     */
    private int width = 0;
    private int height = 0;
    private int rotation = 0;

    public VideoDecoder(String path) {
        super(path, FrameType.VIDEO);
    }

    /**
     * Mutates outputFormat in place so later readers of that format see the aligned size, defaults
     * and codec data. For example, a format with no frame-rate key leaves with 20.
     */
    @Override
    public void onFormatChanged(HardwareCodecFrame codec, MediaFormat outputFormat) {
        super.onFormatChanged(codec, outputFormat);
        String mime = outputFormat.getString(MediaFormat.KEY_MIME);

        int w = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int h = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Read before updateSize, which uses it to decide whether to swap the dimensions.
        this.rotation = MediaFormatUtils.getInteger(outputFormat, MediaFormat.KEY_ROTATION);

        int nw = codec.alignWidth(w);
        int nh = codec.alignHeight(h);
        ByteBuffer csd0 = MediaFormatUtils.getByteBuffer(outputFormat, KEY_CSD_0);
        ByteBuffer cds1 = MediaFormatUtils.getByteBuffer(outputFormat, KEY_CSD_1);
        int colorFormat = MediaFormatUtils.getIntegerOrDefault(outputFormat, MediaFormat.KEY_COLOR_FORMAT, DEFAULT_COLOR_FORMAT);
        int fps = MediaFormatUtils.getIntegerOrDefault(outputFormat, MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // For other mimes, missing buffers stay null.
        if (mime.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
            if (csd0 == null) {
                csd0 = ByteBuffer.wrap(DEFAULT_SPS);
            }
            if (cds1 == null) {
                cds1 = ByteBuffer.wrap(DEFAULT_PPS);
            }
        }
        MediaFormatUtils.setByteBuffer(outputFormat, KEY_CSD_0, csd0);
        MediaFormatUtils.setByteBuffer(outputFormat, KEY_CSD_1, cds1);
        MediaFormatUtils.setInteger(outputFormat, MediaFormat.KEY_WIDTH, nw);
        MediaFormatUtils.setInteger(outputFormat, MediaFormat.KEY_HEIGHT, nh);

        updateSize(nw / 2, nh);
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Example: rotation 90 with w 640 and h 480 stores width 480 and height 640. Listeners fire
     * only when the stored pair differs, so a repeated format change with the same size stays
     * silent. The onSizeChanged hook gets the unswapped values, while listeners get the swapped
     * ones.
     */
    private void updateSize(int w, int h) {
        int courseWidth, courseHeight;
        if (rotation == 90 || rotation == 270) { // 需要旋转一下
            courseWidth = h;
            courseHeight = w;
        } else {
            courseWidth = w;
            courseHeight = h;
        }
        if (width != courseWidth || height != courseHeight) {
            width = courseWidth;
            height = courseHeight;
            onSizeChanged(w, h);
            for (SizeListener listener : sizeListeners) {
                listener.onSizeChanged(width, height);
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Register before the format change arrives to receive the first size.
     */
    public void addSizeListener(SizeListener listener) {
        ListUtils.add(sizeListeners, listener);
    }

    public void removeSizeListener(SizeListener listener) {
        ListUtils.remove(sizeListeners, listener);
    }

    /**
     * Empty hook for subclasses, called before the listeners.
     */
    public void onSizeChanged(int width, int height) {

    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }
}
