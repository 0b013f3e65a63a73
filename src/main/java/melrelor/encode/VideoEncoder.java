/*
 * Configures a video encoder, AVC by default, that takes its frames from a surface.
 * onFormatChanged rewrites the format the encoder reports: it picks the size from setWidth and
 * setHeight or from the format, sets frame rate, bit rate, profile, level, key frame interval and
 * bitrate mode, and resets rotation to zero. The bit rate starts at zero, so unless setBitrate or
 * the format gives one, it is computed from size and frame rate.
 */
package melrelor.encode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;

import java.util.Objects;

import melrelor.image.MediaFormatUtils;

/**
 * 视频转码器,用于转码视频
 */
public class VideoEncoder extends BaseEncoder {

  private static final String DEFAULT_MIME = "video/avc";

  private static final int DEFAULT_FRAME_RATE = 30;

  private static final int DEFAULT_I_FRAME_INTERVAL = 1;

  private int width;

  private int height;

  /**
   * Used when the format has no frame rate; the format's value takes precedence.
   */
  private int frameRate = DEFAULT_FRAME_RATE;

  private int iFrameInterval = DEFAULT_I_FRAME_INTERVAL;

  public VideoEncoder() {
    super(FrameType.VIDEO, DEFAULT_MIME, 0);
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setFrameRate(int frameRate) {
    this.frameRate = frameRate;
  }

  public void setIFrameInterval(int iFrameInterval) {
    this.iFrameInterval = iFrameInterval;
  }

  @Override
  public void onFormatChanged(MediaCodecFrame codec, MediaFormat format) {

    // Example: with no size set, a 1920 by 1080 format with rotation 90 gives outWidth 1080 and
    // outHeight 1920 since the axes are swapped; rotation 0 or 180 keeps them.
    int rotation = MediaFormatUtils.getInt(format, "rotation-degrees");

    int outWidth = this.width;
    if (outWidth <= 0) {
      outWidth = MediaFormatUtils.getInt(format, rotation % 180 == 0 ? MediaFormat.KEY_WIDTH : MediaFormat.KEY_HEIGHT);
    }
    int outHeight = this.height;
    if (outHeight <= 0) {
      outHeight = MediaFormatUtils.getInt(format, rotation % 180 == 0 ?
              MediaFormat.KEY_HEIGHT : MediaFormat.KEY_WIDTH);
    }

    int frameRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_FRAME_RATE, this.frameRate);
    outWidth = codec.alignWidth(outWidth);
    outHeight = codec.alignHeight(outHeight);

    // Taken from the format, else from the bitrate field; zero or below falls back to
    // MediaFormatUtils.calcMaxInputSize of the aligned size and frame rate.
    int maxBitrRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_BIT_RATE, bitrate);

    if (maxBitrRate <= 0) {
      maxBitrRate = MediaFormatUtils.calcMaxInputSize(outWidth, outHeight, frameRate);
    }
    // High profile on Android N and later, Baseline before; the level is the codec's maximum for
    // that profile.
    int profile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh :
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
    format.setString(MediaFormat.KEY_MIME, mime);
    // Maximum input size is the aligned pixel count, e.g. 720 * 1280 gives 921600.
    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, outWidth * outHeight);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
    format.setInteger(MediaFormat.KEY_PROFILE, profile);
    format.setInteger(MediaFormat.KEY_LEVEL, codec.getMaxLevel(profile));
    format.setInteger(MediaFormat.KEY_BIT_RATE, maxBitrRate);
    format.setInteger(MediaFormat.KEY_WIDTH, outWidth);
    format.setInteger(MediaFormat.KEY_HEIGHT, outHeight);
    // Rotation is zeroed because the width and height above already account for it.
    format.setInteger(MediaFormat.KEY_ROTATION, 0);


    // On Lollipop and later the first mode the encoder supports is used, in the order VBR, CBR,
    // CQ; with null capabilities or no supported mode, none is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilities();
      if (capabilities != null) {
        MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
        if (encoderCapabilities != null) {
          if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.
                  EncoderCapabilities.BITRATE_MODE_VBR)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.
                    EncoderCapabilities.BITRATE_MODE_VBR);

          } else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.
                  EncoderCapabilities.BITRATE_MODE_CBR)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.
                    EncoderCapabilities.BITRATE_MODE_CBR);
          } else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.
                  EncoderCapabilities.BITRATE_MODE_CQ)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.
                    EncoderCapabilities.BITRATE_MODE_CQ);
          }
        }
      }
    }

    // One specific device model is forced to VBR, overriding the capability check above.
    if (Objects.equals(Build.MODEL, "EVA-AL10")) {
      format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    }

    // Surface color format means frames arrive through the encoder's input surface, as returned by
    // BaseEncoder.getInputSurface.
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
  }

}
