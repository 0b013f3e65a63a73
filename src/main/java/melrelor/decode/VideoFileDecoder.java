/*
 * Video decoder that completes the decoder's format and tracks the picture size. When the decoder
 * reports a format, onFormatChanged fills defaults for color format and frame rate, supplies
 * fallback codec config data for AVC, aligns width and height through the codec, and passes a size
 * to updateSize. updateSize applies the rotation read from the format and notifies onSizeChanged
 * and the registered SizeListeners only when the stored size changes.
 */
package melrelor.decode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import melrelor.image.ListUtils;
import melrelor.image.MediaFormatUtils;

/**
 * VideoFileDecoder 是 FileDecoder 的实现类，用于专门解码视频文件.
 */
public class VideoFileDecoder extends FileDecoder {

  private static final int DEFAULT_FRAME_RATE = 20;

  private static final int DEFAULT_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;

  private static final String CSD0_KEY = "csd-0";

  private static final String CSD1_KEY = "csd-1";

  // 默认sps
  private static final byte[] DEFAULT_SPS = {
          0x00, 0x00, 0x00, 0x01, 0x43, 0x42, 0x00, 0x2a, (byte) 0x95, (byte) 0xa8, 0x1e, 0x00, (byte) 0x89, (byte) 0xf9, 0x66,
          (byte) 0xe0, 0x20, 0x20, 0x20, 0x40,
  };
  // 默认pps
  private static final byte[] DEFAULT_PPS = {
          0x00, 0x00, 0x00, 0x01, 0x44, (byte) 0xce, 0x3c, (byte) 0x80, 0x00, 0x00, 0x00, 0x01, 0x06, (byte) 0xe5, 0x01,
          (byte) 0x97, (byte) 0x80,
  };

  /**
   * Notified from updateSize with the rotated width and height.
   */
  private List<SizeListener> listeners = new ArrayList<SizeListener>();

  private int width = 0;

  private int height = 0;

  /**
   * Degrees from the format's rotation-degrees key; updateSize swaps width and height when it is
   * 90 or 270.
   */
  private int rotation = 0;

  public VideoFileDecoder(String path) {
    super(path, FrameType.VIDEO);
  }

  @Override
  public void onFormatChanged(MediaCodecFrame codec, MediaFormat format) {
    super.onFormatChanged(codec, format);

    String mime = format.getString(MediaFormat.KEY_MIME);
    int srcWidth = format.getInteger(MediaFormat.KEY_WIDTH);
    int srcHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

    // Read before updateSize is called, since updateSize depends on it.
    rotation = MediaFormatUtils.getInt(format, "rotation-degrees");
    int outWidth = codec.alignWidth(srcWidth);
    int outHeight = codec.alignHeight(srcHeight);

    ByteBuffer csd0 = MediaFormatUtils.getByteBuffer(format, CSD0_KEY);
    ByteBuffer csd1 = MediaFormatUtils.getByteBuffer(format, CSD1_KEY);

    // A missing color format or frame rate defaults to YUV420 flexible and 20 fps, and both are
    // written back so the format always carries the two keys.
    int colorFormat = MediaFormatUtils.getInt(format, MediaFormat.KEY_COLOR_FORMAT,
            DEFAULT_COLOR_FORMAT);
    int frameRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);

    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

    // Only AVC streams get the fallback parameter sets when csd-0 or csd-1 is absent; other mime
    // types keep what the format had.
    if (mime.equalsIgnoreCase("video/avc")) {
      if (csd0 == null) {
        csd0 = ByteBuffer.wrap(DEFAULT_SPS);
      }
      if (csd1 == null) {
        csd1 = ByteBuffer.wrap(DEFAULT_PPS);
      }
    }

    MediaFormatUtils.setByteBuffer(format, CSD0_KEY, csd0);
    MediaFormatUtils.setByteBuffer(format, CSD1_KEY, csd1);

    // Width and height in the format are replaced by the codec-aligned values.
    MediaFormatUtils.setInt(format, MediaFormat.KEY_WIDTH, outWidth);
    MediaFormatUtils.setInt(format, MediaFormat.KEY_HEIGHT, outHeight);

    updateSize(outWidth / 2, outHeight);
  }

  public int getRotation() {
    return rotation;
  }

  /**
   * Example: updateSize(640, 360) with rotation 90 stores width 360 and height 640; onSizeChanged
   * gets 640 and 360 and listeners get 360 and 640. A repeat call giving the same result notifies
   * no one.
   */
  private void updateSize(int srcWidth, int srcHeight) {
    int outWidth = srcWidth;
    int outHeight = srcHeight;
    if (rotation == 90 || rotation == 270) {
      outHeight = srcWidth;
      outWidth = srcHeight;
    }
    if (width != outWidth || height != outHeight) {
      width = outWidth;
      height = outHeight;
      onSizeChanged(srcWidth, srcHeight);
      for (SizeListener listener : listeners) {
        listener.onSizeChanged(width, height);
      }
    }
  }

  /**
   * Empty hook called before the listeners, with the size before rotation is applied.
   */
  public void onSizeChanged(int width, int height) {

  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Registers a SizeListener through ListUtils.addIfAbsent; it is called on the next size change.
   */
  public void addBufferListener(SizeListener listener) {
    ListUtils.addIfAbsent(listeners, listener);
  }

  public void removeBufferListener(SizeListener listener) {
    ListUtils.removeItem(listeners, listener);
  }

  public interface SizeListener {
    void onSizeChanged(int width, int height);
  }
}
