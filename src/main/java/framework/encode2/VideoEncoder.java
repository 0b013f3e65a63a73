/*
 * AVC encoder that takes its pixels from a surface and, when the codec reports its format,
 * rewrites that format with the final encoding settings. The size comes from setWidth and
 * setHeight when positive; otherwise it is read from the format, with the axes swapped for rotated
 * video. The codec then aligns both. Frame rate, bit rate, profile, level, key-frame interval and
 * bitrate mode are set next. Rotation is cleared because it is already applied to the size.
 */
package framework.encode2;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.HardwareCodecFrame;

import framework.util2.MediaFormatUtils;

import java.util.Objects;

public class VideoEncoder extends BaseEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Seconds between key frames, as the MediaFormat key defines it.
     */
    private static final int DEFAULT_I_FRAME_INTERVAL = 1;
    /**
     * Zero means the size is taken from the format.
     */
    private int width;
    private int height;
    private int frameRate = DEFAULT_FRAME_RATE;
    private int iFrameInterval = DEFAULT_I_FRAME_INTERVAL;

    public VideoEncoder() {
        // A bit rate of 0 makes onFormatChanged compute one from size and frame rate unless the
        // format already has a positive value.
        super(FrameType.VIDEO, MIME_TYPE, 0);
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
    public void onFormatChanged(HardwareCodecFrame codec, MediaFormat outputFormat) {
        int degree = MediaFormatUtils.getInteger(outputFormat, MediaFormat.KEY_ROTATION);
        // For a quarter or three-quarter turn the format's width and height swap roles. Example:
        // rotation 90 with a 1920 by 1080 format gives nw 1080 and nh 1920.
        int nw = this.width > 0 ? this.width : MediaFormatUtils.getInteger(outputFormat, degree % 180 == 0 ? MediaFormat.KEY_WIDTH : MediaFormat.KEY_HEIGHT);
        int nh = this.height > 0 ? this.height : MediaFormatUtils.getInteger(outputFormat, degree % 180 == 0 ? MediaFormat.KEY_HEIGHT : MediaFormat.KEY_WIDTH);
        // The format's own frame rate wins over the configured one.
        int fps = MediaFormatUtils.getIntegerOrDefault(outputFormat, MediaFormat.KEY_FRAME_RATE, this.frameRate);
        int rw = codec.alignWidth(nw);
        int rh = codec.alignHeight(nh);
        int br = MediaFormatUtils.getIntegerOrDefault(outputFormat, MediaFormat.KEY_BIT_RATE, this.bitRate);
        // Zero or negative values, including the constructor's default, fall back to a rate
        // computed from the aligned size and frame rate.
        if (br <= 0) {
            br = MediaFormatUtils.computeBitRate(rw, rh, fps);
        }
        // High profile from Android 7.0 on, Baseline before; the codec then picks the level for
        // that profile.
        int profile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MediaCodecInfo.CodecProfileLevel.AVCProfileHigh : MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        outputFormat.setString(MediaFormat.KEY_MIME, this.mimeType);
        // One byte per aligned pixel; for example, an aligned 1920 by 1088 gives 2088960.
        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, rw * rh);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.iFrameInterval);
        outputFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
        outputFormat.setInteger(MediaFormat.KEY_LEVEL, codec.getLevel(profile));
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, br);
        outputFormat.setInteger(MediaFormat.KEY_WIDTH, rw);
        outputFormat.setInteger(MediaFormat.KEY_HEIGHT, rh);
        // Rotation is reset because the width and height above are already in the rotated
        // orientation.
        outputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.iFrameInterval);

        // Encoder capabilities need Android 5.0. The first supported mode of VBR, CBR and CQ is
        // chosen, and no mode is set when the capabilities are missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.CodecCapabilities cap = codec.getCapabilities();
            if (cap != null) {
                MediaCodecInfo.EncoderCapabilities encoderCap = cap.getEncoderCapabilities();
                if (encoderCap != null) {
                    if (encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                        outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                    } else if (encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
                        outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    } else if (encoderCap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                        outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
                    }
                }
            }
        }

        // One device model is forced to VBR whatever its capabilities report.
        if (Objects.equals(Build.MODEL, "EVA-AL10")) {
            outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        // Input arrives through the codec's input surface, so the surface color format is set.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    }
}
