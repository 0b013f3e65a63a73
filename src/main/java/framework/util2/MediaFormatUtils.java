package framework.util2;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Null-safe MediaFormat reads and writes: a missing key reads as 0 (or null, or the given default)
 * instead of throwing.
 */
public final class MediaFormatUtils {

    private MediaFormatUtils() {
    }

    private static boolean has(MediaFormat format, String key) {
        return format != null && key != null && format.containsKey(key);
    }

    public static int getInt(MediaFormat format, String key) {
        return getIntegerOrDefault(format, key, 0);
    }

    public static int getInteger(MediaFormat format, String key) {
        return getIntegerOrDefault(format, key, 0);
    }

    public static int getIntegerOrDefault(MediaFormat format, String key, int defaultValue) {
        if (!has(format, key)) {
            return defaultValue;
        }
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static long getLong(MediaFormat format, String key) {
        if (!has(format, key)) {
            return 0;
        }
        try {
            return format.getLong(key);
        } catch (ClassCastException e) {
            return format.getInteger(key);
        }
    }

    public static String getString(MediaFormat format, String key) {
        return has(format, key) ? format.getString(key) : null;
    }

    public static ByteBuffer getByteBuffer(MediaFormat format, String key) {
        return has(format, key) ? format.getByteBuffer(key) : null;
    }

    public static void setInt(MediaFormat format, String key, int value) {
        if (format != null) {
            format.setInteger(key, value);
        }
    }

    public static void setInteger(MediaFormat format, String key, int value) {
        setInt(format, key, value);
    }

    public static void setByteBuffer(MediaFormat format, String key, ByteBuffer value) {
        if (format != null && value != null) {
            format.setByteBuffer(key, value);
        }
    }

    /**
     * Copies the key from one format to the other when the source holds it.
     */
    public static void copyInteger(MediaFormat from, MediaFormat to, String key) {
        if (has(from, key) && to != null) {
            to.setInteger(key, from.getInteger(key));
        }
    }

    public static void copyString(MediaFormat from, MediaFormat to, String key) {
        if (has(from, key) && to != null) {
            to.setString(key, from.getString(key));
        }
    }

    public static void copyByteBuffer(MediaFormat from, MediaFormat to, String key) {
        if (has(from, key) && to != null) {
            to.setByteBuffer(key, from.getByteBuffer(key));
        }
    }

    public static int getWidth(MediaFormat format) {
        return getInteger(format, MediaFormat.KEY_WIDTH);
    }

    public static int getHeight(MediaFormat format) {
        return getInteger(format, MediaFormat.KEY_HEIGHT);
    }

    /**
     * Bits per PCM sample: 8, 32 for float, else 16.
     */
    public static int getBitDepth(MediaFormat format) {
        int encoding = getIntegerOrDefault(format, MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 32;
            default:
                return 16;
        }
    }

    public static boolean isAudioFormatComplete(MediaFormat format) {
        return has(format, MediaFormat.KEY_MIME)
                && getInt(format, MediaFormat.KEY_SAMPLE_RATE) > 0
                && getInt(format, MediaFormat.KEY_CHANNEL_COUNT) > 0;
    }

    public static boolean isVideoFormatComplete(MediaFormat format) {
        return has(format, MediaFormat.KEY_MIME) && getWidth(format) > 0 && getHeight(format) > 0;
    }

    /**
     * Complete as audio or as video, as its mime says.
     */
    public static boolean isComplete(MediaFormat format) {
        String mime = getString(format, MediaFormat.KEY_MIME);
        if (mime == null) {
            return false;
        }
        return mime.startsWith("video/") ? isVideoFormatComplete(format) : isAudioFormatComplete(format);
    }

    /**
     * The YUV 420 layouts the frame readers can convert.
     */
    public static boolean isColorFormatSupported(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                return true;
            default:
                return false;
        }
    }

    /**
     * A bit rate for H.264 at the given size and frame rate: 0.25 bit per pixel per frame.
     */
    public static int computeBitRate(int width, int height, int fps) {
        return (int) (width * (long) height * Math.max(fps, 1) / 4);
    }
}
