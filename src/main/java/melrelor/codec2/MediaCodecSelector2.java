/*
 * Picks a platform MediaCodec for a MIME type. A static initializer lists every codec once at
 * class load and splits them into encoder and decoder lists. It sorts each list so
 * hardware-accelerated codecs come first. createCodec then returns the first codec in the chosen
 * list that supports the MIME type and can be created. Acceleration comes from the platform on API
 * 29 and later, and from the codec name before that.
 */
package melrelor.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaCodecSelector2 {

    private static final List<MediaCodecInfo> DECODERS = new ArrayList<>();
    private static final List<MediaCodecInfo> ENCODERS = new ArrayList<>();

    static {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = null;
            // An entry that throws is skipped, so the lists hold only codecs whose info could be
            // read.
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (Exception e) {
                // do nothings
            }
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                ENCODERS.add(info);
            } else {
                DECODERS.add(info);
            }
        }

        // 硬件加速的codec排在前面
        Collections.sort(DECODERS, (codecInfo1, codecInfo2) ->
        {
            boolean accelerated1 = MediaCodecSelector2.isHardwareAccelerated(codecInfo1);
            boolean accelerated2 = MediaCodecSelector2.isHardwareAccelerated(codecInfo2);
            // The arguments are reversed so true sorts first; Collections.sort is stable, so equal
            // entries keep their MediaCodecList order.
            return Boolean.compare(accelerated2, accelerated1);
        });
        Collections.sort(ENCODERS, (codecInfo1, codecInfo2) ->
        {
            boolean accelerated1 = MediaCodecSelector2.isHardwareAccelerated(codecInfo1);
            boolean accelerated2 = MediaCodecSelector2.isHardwareAccelerated(codecInfo2);
            return Boolean.compare(accelerated2, accelerated1);
        });
    }
    /**
     * Any codecType other than ENCODER_TYPE, including DECODER_TYPE, searches the decoders. It
     * returns null for an empty MIME, or when no codec matches or can be created.
     */
    public static MediaCodec createCodec(int codecType, String mime) {
        if (TextUtils.isEmpty(mime)) {
            return null;
        }
        List<MediaCodecInfo> codecInfoList;
        if (codecType == MediaCodecChannel.ENCODER_TYPE) {
            codecInfoList = ENCODERS;
        } else {
            codecInfoList = DECODERS;
        }
        if (codecInfoList == null) {
            return null;
        }
        for (MediaCodecInfo mediaCodecInfo : codecInfoList) {
            try {
                // getCapabilitiesForType throws for an unsupported type, and createByCodecName can
                // throw; both are caught and the next codec is tried.
                if (mediaCodecInfo.getCapabilitiesForType(mime) != null) {
                    return MediaCodec.createByCodecName(mediaCodecInfo.getName());
                }
            } catch (Exception e) {
                // do nothings
            }
        }
        return null;
    }

    public static boolean isHardwareAccelerated(MediaCodecInfo mediaCodecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mediaCodecInfo.isHardwareAccelerated();
        }
        return !isSoftwareCodec(mediaCodecInfo);
    }

    public static boolean isSoftwareCodec(MediaCodecInfo mediaCodecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return mediaCodecInfo.isSoftwareOnly();
        }
        // Name heuristic: c2.android.aac.decoder counts as software, and so does any name without
        // an omx. or c2. prefix; an omx. or c2. name matching no software pattern counts as
        // hardware.
        String name = mediaCodecInfo.getName().toLowerCase();
        if (name.startsWith("arc.")) { // Android App Runtime Emulation (ARC)
            return false;
        }
        return name.startsWith("omx.google.")
                || name.startsWith("omx.ffmpeg.")
                || (name.startsWith("omx.sec.") && name.contains(".sw."))
                || name.equals("omx.qcom.video.decoder.hevcswvdec")
                || name.startsWith("c2.android.")
                || name.startsWith("c2.google.")
                || !(name.startsWith("omx.") || name.startsWith("c2."));
    }

}
