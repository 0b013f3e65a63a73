// Stand-in for the MegLive liveness SDK's native data codec (com.megvii.action.fmp.liveness.lib.jni): the native library is not shipped, so each call throws UnsatisfiedLinkError.
package com.megvii.action.fmp.liveness.lib.jni;

public class MegDelta {
    public static native String encodeJsonStr(String json);

    public static native String getSdkLogWithoutVideo(String logFilePath, String videoPath, String extra);

    public static native byte[] decodeJsonStr(String key, byte[] data);
}
