/*
 * Wraps android.media.MediaFormat so that reads, writes and copies never throw on a null format or
 * a missing key. Each getter checks containsKey and logs any exception through MediaLog. It
 * returns the caller's default when the stored value is not positive, is empty or is null, and the
 * short overloads use 0, an empty string or null as that default. The copy helpers read through
 * those getters and write through the setters, so a value is copied only when it passes that
 * filter. The remaining helpers test key sets, derive cropped sizes and audio details, and
 * estimate a maximum input size.
 */
package melrelor.image;

import android.media.MediaFormat;
import android.text.TextUtils;

import java.nio.ByteBuffer;

public class MediaFormatUtils {
    public static int getInt(MediaFormat mediaFormat, String key) {
        // With a default of 0, a stored zero or negative value and an absent key both read as 0.
        return getInt(mediaFormat, key, 0);
    }

    public static long getLong(MediaFormat mediaFormat, String key) {
        return getLong(mediaFormat, key, 0);
    }

    public static String getString(MediaFormat mediaFormat, String key) {
        return getString(mediaFormat, key, "");
    }

    public static ByteBuffer getByteBuffer(MediaFormat mediaFormat, String key) {
        return getByteBuffer(mediaFormat, key, (ByteBuffer) null);
    }

    public static int getInt(MediaFormat mediaFormat, String key, int defaultValue) {
        // Starting at 0 means an exception from getInteger falls through to the default in the
        // final check.
        int value = 0;
        if (mediaFormat == null) {
            return defaultValue;
        }
        try {
            if (!mediaFormat.containsKey(key)) {
                return defaultValue;
            }
            value = mediaFormat.getInteger(key);
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        // Only positive stored values are returned; for example a stored -1 with a default of 30
        // yields 30.
        return value > 0 ? value : defaultValue;
    }

    public static long getLong(MediaFormat mediaFormat, String key, long defaultValue) {
        long value = 0;
        if (mediaFormat == null) {
            return defaultValue;
        }
        try {
            if (!mediaFormat.containsKey(key)) {
                return defaultValue;
            }
            value = mediaFormat.getLong(key);
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        // Uses the same positive-only rule as getInt.
        return value > 0 ? value : defaultValue;
    }

    public static String getString(MediaFormat mediaFormat, String key, String defaultValue) {
        String value = "";
        if (mediaFormat == null) {
            return defaultValue;
        }
        try {
            if (!mediaFormat.containsKey(key)) {
                return defaultValue;
            }
            value = mediaFormat.getString(key);
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        // A null or empty stored string also yields the default.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public static ByteBuffer getByteBuffer(MediaFormat mediaFormat, String key, ByteBuffer defaultValue) {
        ByteBuffer value = null;
        if (mediaFormat == null) {
            return defaultValue;
        }
        try {
            if (!mediaFormat.containsKey(key)) {
                return defaultValue;
            }
            value = mediaFormat.getByteBuffer(key);
        } catch (Exception e) {
            MediaLog.warnException(e);
        }
        // A null stored buffer also yields the default.
        return value != null ? value : defaultValue;
    }

    public static boolean setIntIfAbsent(MediaFormat mediaFormat, String key, int n) {
        // Writes only when the key is absent, so an existing value of any kind, even zero, is
        // kept; the result says whether a write happened.
        if (mediaFormat != null && !TextUtils.isEmpty(key) && !mediaFormat.containsKey(key)) {
            mediaFormat.setInteger(key, n);
            return true;
        }
        return false;
    }

    public static boolean copyInt(MediaFormat source, MediaFormat target, String key) {
        if (source != null && target != null && !TextUtils.isEmpty(key) && source.containsKey(key)) {
            // getInt defaults to 0 here, so a non-positive or unreadable source value is not
            // copied and the method returns false.
            int n = getInt(source, key);
            if (n > 0) {
                return setInt(target, key, n);
            }
        }
        return false;
    }

    public static boolean copyString(MediaFormat source, MediaFormat target, String key) {
        if (source != null && target != null && !TextUtils.isEmpty(key) && source.containsKey(key)) {
            String s = getString(source, key);
            // Empty strings are not copied, because getString returns its empty default for them.
            if (!TextUtils.isEmpty(s)) {
                return setString(target, key, s);
            }
        }
        return false;
    }

    public static boolean copyByteBuffer(MediaFormat source, MediaFormat target, String key) {
        if (source != null && target != null && !TextUtils.isEmpty(key) && source.containsKey(key)) {
            ByteBuffer byteBuffer = getByteBuffer(source, key);
            if (byteBuffer != null) {
                return setByteBuffer(target, key, byteBuffer);
            }
        }
        return false;
    }

    public static boolean copyLong(MediaFormat source, MediaFormat target, String key) {
        if (source != null && target != null && !TextUtils.isEmpty(key) && source.containsKey(key)) {
            // Longs follow the same rule, so only values above zero are copied.
            long n = getLong(source, key);
            if (n > 0L) {
                return setLong(target, key, n);
            }
        }
        return false;
    }

    public static boolean setInt(MediaFormat mediaFormat, String key, int n) {
        // Writes any value, including zero or negative ones, as long as the format is non-null and
        // the key non-empty.
        if (mediaFormat != null && !TextUtils.isEmpty(key)) {
            mediaFormat.setInteger(key, n);
            return true;
        }
        return false;
    }

    public static boolean setLong(MediaFormat mediaFormat, String key, long n) {
        if (mediaFormat != null && !TextUtils.isEmpty(key)) {
            mediaFormat.setLong(key, n);
            return true;
        }
        return false;
    }

    public static boolean setString(MediaFormat mediaFormat, String key, String s) {
        if (mediaFormat != null && !TextUtils.isEmpty(key)) {
            mediaFormat.setString(key, s);
            return true;
        }
        return false;
    }

    public static boolean setByteBuffer(MediaFormat mediaFormat, String key, ByteBuffer buf) {
        // A null buffer is rejected here, unlike setString, which passes a null string on to the
        // format.
        if (mediaFormat != null && !TextUtils.isEmpty(key) && buf != null) {
            mediaFormat.setByteBuffer(key, buf);
            return true;
        }
        return false;
    }

    public static boolean isVideoFormat(MediaFormat mediaFormat) {
        // Only the presence of the mime, width and height keys is checked, not their values.
        return mediaFormat != null && mediaFormat.containsKey("mime") && mediaFormat.containsKey("height") && mediaFormat.containsKey("width");
    }

    public static boolean hasVideoFrameRate(MediaFormat mediaFormat) {
        // Applies the same key test as isVideoFormat and also requires the frame-rate key.
        return mediaFormat != null && mediaFormat.containsKey("mime") && mediaFormat.containsKey("height") && mediaFormat.containsKey("width") && mediaFormat.containsKey("frame-rate");
    }

    public static boolean isAudioFormat(MediaFormat mediaFormat) {
        // A format counts as audio here when it has the mime, channel-count and sample-rate keys.
        return mediaFormat != null && mediaFormat.containsKey("mime") && mediaFormat.containsKey("channel-count") && mediaFormat.containsKey("sample-rate");
    }

    public static int getCroppedWidth(MediaFormat mediaFormat) {
        int width = getInt(mediaFormat, "width");
        // The crop bounds are inclusive, hence the +1; for example crop-left 0 and crop-right 1919
        // give 1920. Without both crop keys the plain width is used, which is 0 when absent.
        return (mediaFormat == null || !mediaFormat.containsKey("crop-left") || !mediaFormat.containsKey("crop-right")) ? width : (mediaFormat.getInteger("crop-right") + 1) - mediaFormat.getInteger("crop-left");
    }

    public static int getCroppedHeight(MediaFormat mediaFormat) {
        int height = getInt(mediaFormat, "height");
        // Uses the same inclusive arithmetic vertically; for example crop-top 0 and crop-bottom
        // 1087 give 1088.
        return (mediaFormat == null || !mediaFormat.containsKey("crop-top") || !mediaFormat.containsKey("crop-bottom")) ? height : (mediaFormat.getInteger("crop-bottom") + 1) - mediaFormat.getInteger("crop-top");
    }

    public static int getPcmBitDepth(MediaFormat mediaFormat) {
        int encoding = getInt(mediaFormat, "pcm-encoding");
        // Maps encoding 4 to 32 bits and 3 to 8; any other value, including a missing key that
        // reads as 0, gives 16.
        return encoding == 4 ? 32 : encoding == 3 ? 8 : 16;
    }

    public static int calcMaxInputSize(int width, int height, int frameRate) {
        // Multiplies width, height and frame rate by 1.5 and then by about 0.07, truncates the
        // result and caps it at 3,000,000; for example 1280x720 at 30 fps gives 2,903,040.
        int size = (int) (width * height * frameRate * 1.5 * 0.07000000029802322);
        return (size >= 3000000) ? 3000000 : size;
    }

    public static boolean isYuv420Format(int colorFormat) {
        return colorFormat == 19 || colorFormat == 21 || colorFormat == 39 || colorFormat == 20 || colorFormat == 2130706688;
    }

    public static int pcmBitDepth(int encoding) {
        // Gives the same mapping as getPcmBitDepth but takes the encoding value directly.
        return (encoding == 4) ? 32 : ((encoding == 3) ? 8 : 16);
    }

    public static int channelCount(int channelConfig) {
        // Returns 2 only for configuration value 12; every other value counts as one channel.
        return (channelConfig == 12) ? 2 : 1;
    }
}
