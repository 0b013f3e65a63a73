/*
 * Classifies MediaCodec instances as hardware-accelerated or software-only and fetches their
 * per-MIME capability objects. When a codec, its info or a lookup is missing, it returns false,
 * null or a fixed default instead of throwing. The MediaCodec overloads unwrap the codec info and
 * delegate to the MediaCodecInfo overloads. On Android Q and later those overloads ask the
 * platform directly, and on older versions they fall back to a codec-name heuristic. The video,
 * audio and encoder getters all go through getCapabilities, and the alignment getters go through
 * getVideoCapabilities, so a failed lookup ends as null or as 16.
 */
package melrelor.image;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;

public class CodecUtils {

    /**
     * A null codec returns false here and in isSoftwareOnly, so it counts as neither
     * hardware-accelerated nor software-only.
     */
    public static boolean isHardwareAccelerated(MediaCodec mediaCodec) {
        if (mediaCodec == null) {
            return false;
        }
        return isHardwareAccelerated(mediaCodec.getCodecInfo());
    }

    public static boolean isSoftwareOnly(MediaCodec mediaCodec) {
        if (mediaCodec == null) {
            return false;
        }
        return isSoftwareOnly(mediaCodec.getCodecInfo());
    }

    /**
     * Before Q this is just the negation of the name heuristic, so any codec name the heuristic
     * does not mark as software counts as hardware.
     */
    public static boolean isHardwareAccelerated(MediaCodecInfo mediaCodecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mediaCodecInfo.isHardwareAccelerated();
        }
        return !isSoftwareOnly(mediaCodecInfo);
    }

    public static boolean isSoftwareOnly(MediaCodecInfo mediaCodecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mediaCodecInfo.isSoftwareOnly();
        }
        // The name is lowercased so that prefixes such as omx.google. match whatever case the
        // platform reports.
        String name = mediaCodecInfo.getName().toLowerCase();
        boolean softwareOnly = false;
        // Names starting with arc. are reported as not software-only before any other rule is
        // checked.
        if (name.startsWith("arc.")) {
            return false;
        }
        // Marks as software the listed omx. and c2. prefixes, the .sw. variants under omx.sec.,
        // one exact qcom name, and any name starting with neither omx. nor c2.; for example
        // omx.qcom.video.decoder.avc stays false while foo.decoder becomes true.
        if (name.startsWith("omx.google.") || name.startsWith("omx.ffmpeg.") || (name.startsWith("omx.sec.") && name.contains(".sw.")) || name.equals("omx.qcom.video.decoder.hevcswvdec") || name.startsWith("c2.android.") || name.startsWith("c2.google.") || (!name.startsWith("omx.") && !name.startsWith("c2."))) {
            softwareOnly = true;
        }
        return softwareOnly;
    }

    public static MediaCodecInfo.CodecCapabilities getCapabilities(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo codecInfo;
        // codecInfo is assigned inside the condition, so the capability lookup runs only when both
        // the codec and its info are non-null.
        if (mediaCodec != null && (codecInfo = mediaCodec.getCodecInfo()) != null) {
            try {
                return codecInfo.getCapabilitiesForType(mimeType);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static MediaCodecInfo.VideoCapabilities getVideoCapabilities(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(mediaCodec, mimeType);
        // The SDK check guards getVideoCapabilities, which exists only from Lollipop; older
        // devices get null.
        if (capabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        return capabilities.getVideoCapabilities();
    }

    public static int getWidthAlignment(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo.VideoCapabilities videoCapabilities = getVideoCapabilities(mediaCodec, mimeType);
        // Falls back to 16 pixels when no video capabilities can be read, for example with an
        // unsupported MIME type or on a pre-Lollipop device; the height alignment below uses the
        // same fallback.
        if (videoCapabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 16;
        }
        return videoCapabilities.getWidthAlignment();
    }

    public static int getHeightAlignment(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo.VideoCapabilities videoCapabilities = getVideoCapabilities(mediaCodec, mimeType);
        if (videoCapabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 16;
        }
        return videoCapabilities.getHeightAlignment();
    }

    public static MediaCodecInfo.AudioCapabilities getAudioCapabilities(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(mediaCodec, mimeType);
        // Null on failure or before Lollipop; the platform also gives null here for a codec that
        // is not an audio codec.
        if (capabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        return capabilities.getAudioCapabilities();
    }

    public static MediaCodecInfo.EncoderCapabilities getEncoderCapabilities(MediaCodec mediaCodec, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(mediaCodec, mimeType);
        // Null on failure or before Lollipop; the platform also gives null for a codec that is not
        // an encoder.
        if (capabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        return capabilities.getEncoderCapabilities();
    }
}
