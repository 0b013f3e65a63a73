/*
 * Reads the platform codec list once, when the class is loaded, splitting it into encoders and
 * decoders and ordering each list hardware first. createCodec walks the list chosen by the mode
 * and instantiates the first codec that reports capabilities for the MIME type. A failure while
 * listing, probing or creating a codec is swallowed and the next entry is tried. The hardware and
 * software checks use platform flags on Android 10 and later and name prefixes before that.
 */
package framework.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CodecSelector {
    private static final List<MediaCodecInfo> DECODERS = new ArrayList<>();
    private static final List<MediaCodecInfo> ENCODERS = new ArrayList<>();

    static {
        MediaCodecInfo codecInfo;
        int size = MediaCodecList.getCodecCount();
        for (int i = 0; i < size; i++) {
            // Cleared on each pass so an entry whose lookup throws is skipped instead of re-adding
            // the previous one.
            codecInfo = null;
            try {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
            } catch (Exception ignored) {
            }
            if (codecInfo != null) {
                if (codecInfo.isEncoder()) {
                    ENCODERS.add(codecInfo);
                } else {
                    DECODERS.add(codecInfo);
                }
            }
        }
        // hardware codecs first
        Collections.sort(DECODERS, (o1, o2) -> {
            boolean hardwareCodec1 = isHardwareCodec(o1);
            boolean hardwareCodec2 = isHardwareCodec(o2);
            // Swapped arguments put true first; Collections.sort is stable, so each group keeps
            // its MediaCodecList order.
            return Boolean.compare(hardwareCodec2, hardwareCodec1);
        });
        Collections.sort(ENCODERS, (o1, o2) -> {
            boolean hardwareCodec1 = isHardwareCodec(o1);
            boolean hardwareCodec2 = isHardwareCodec(o2);
            return Boolean.compare(hardwareCodec2, hardwareCodec1);
        });
    }

    public static MediaCodec createCodec(int mode, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        List<MediaCodecInfo> list;
        // MODE_ASYNC searches the encoders; any other mode searches the decoders.
        if (mode == CodecController.MODE_ASYNC) {
            list = ENCODERS;
        } else {
            list = DECODERS;
        }
        if (list == null) {
            return null;
        }
        for (MediaCodecInfo codecInfo : list) {
            try {
                // Throws for an unsupported type, which the catch turns into trying the next
                // codec.
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                if (capabilities != null) {
                    return MediaCodec.createByCodecName(codecInfo.getName());
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static boolean isHardwareCodec(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isHardwareAccelerated();
        }
        // Before Android 10 there is no platform flag, so a codec is hardware exactly when the
        // name rules below do not mark it software.
        return !isSoftwareCodec(codecInfo);
    }

    public static boolean isSoftwareCodec(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isSoftwareOnly();
        }
        String name = codecInfo.getName().toLowerCase();
        if (name.startsWith("arc.")) {
            return false;
        }
        // Example: omx.sec.avc.sw.dec is software, omx.qcom.video.decoder.avc is hardware, and any
        // name starting with neither omx. nor c2. counts as software.
        return name.startsWith("omx.google.")
                || name.startsWith("omx.ffmpeg.")
                || (name.startsWith("omx.sec.") && name.contains(".sw."))
                || name.equals("omx.qcom.video.decoder.hevcswvdec")
                || name.startsWith("c2.android.")
                || name.startsWith("c2.google.")
                || (!name.startsWith("omx.")
                && !name.startsWith("c2."));
    }
}
