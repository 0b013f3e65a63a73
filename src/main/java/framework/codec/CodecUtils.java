/*
 * Finds and creates MediaCodec instances and handles buffer access and the hardware/software test
 * across Android API levels. The device codec list is cached once, hardware first, so createCodec
 * prefers hardware codecs. createCodec fills the cache itself before searching it.
 */
package framework.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.mediakit.codec.frame.CodecType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class CodecUtils {

    /**
     * Filled once by loadCodecInfos and read by createCodec, both of which are synchronized on the
     * class.
     */
    private static final ArrayList<MediaCodecInfo> codecInfos = new ArrayList<>();

    public static synchronized void loadCodecInfos() {

        // A filled list is kept. If no codec could be read, the next call tries again.
        if (codecInfos.size() > 0) return;
        int count = 0;
        try {
            count = MediaCodecList.getCodecCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < count; i++) {
            try {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo != null) {
                    codecInfos.add(codecInfo);
                }
            } catch (final Exception e) {
                continue;
            }
        }

        // Hardware codecs first
        Collections.sort(codecInfos, (a, b) -> {
            boolean hw1 = isHardware(a);
            boolean hw2 = isHardware(b);
            // The reversed arguments put true first: for hardware a and software b, compare(false,
            // true) is -1, so a sorts ahead. The stable sort keeps the platform order within each
            // group.
            return Boolean.compare(hw2, hw1);
        });

    }


    /**
     * API 21 and up fetch a single buffer by index; older versions index into the full buffer
     * array.
     */
    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        }
        return codec.getInputBuffers()[index];

    }


    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        }
        return codec.getOutputBuffers()[index];
    }

    public static synchronized MediaCodec createCodec(String mimeType, CodecType type) {

        if (TextUtils.isEmpty(mimeType)) return null;
        loadCodecInfos();

        for (MediaCodecInfo codecInfo : codecInfos) {

            // True when the codec works in the requested direction, for DECODE as well as ENCODE.
            boolean isEncodeCodec = (type == CodecType.ENCODE && codecInfo.isEncoder()) ||
                    (type == CodecType.DECODE && !codecInfo.isEncoder());

            if (!isEncodeCodec) continue;
            MediaCodecInfo.CodecCapabilities capabilities = getCapabilities(codecInfo, mimeType);
            // A null capability means the codec does not support this MIME type.
            if (capabilities == null) continue;

            try {

                // The first codec that opens is returned. Because the list is hardware first, a
                // software codec is used only if no hardware codec for the type opens.
                return MediaCodec.createByCodecName(codecInfo.getName());
            } catch (Exception exception) {
                continue;
            }
        }

        // Null when no codec matches or every matching codec failed to open.
        return null;
    }

    public static MediaCodecInfo.CodecCapabilities getCapabilities(MediaCodecInfo codecInfo, String mimeType) {
        try {
            // An unsupported type throws, which is reported as null.
            return codecInfo.getCapabilitiesForType(mimeType);
        } catch (Exception ignored) {

        }
        return null;
    }

    public static boolean isHardware(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isHardwareAccelerated();
        }
        // Before API 29 this is the negation of the name test.
        return !isSoftware(codecInfo);
    }

    public static boolean isSoftware(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isSoftwareOnly();
        }
        // Before API 29 the name decides. Names starting with "arc." count as hardware, the listed
        // prefixes as software, and any name not starting with "omx." or "c2." as software. For
        // example, "c2.android.aac.encoder" is software and "omx.example.decoder" is hardware.
        String name = codecInfo.getName().toLowerCase();
        if (name.startsWith("arc.")) {
            return false;
        } else if (name.startsWith("omx.google.")
                || name.startsWith("omx.ffmpeg.")
                || (name.startsWith("omx.sec.") && name.contains(".sw."))
                || name.equals("omx.qcom.video.decoder.hevcswvdec")
                || name.startsWith("c2.android.")
                || name.startsWith("c2.google.")
                || (!name.startsWith("omx.") && !name.startsWith("c2."))) {
            return true;
        }
        return false;
    }
}
