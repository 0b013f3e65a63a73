// Stand-in for the MegLive liveness SDK's native licence calls (com.megvii.action.fmp.liveness.lib.jni): the native library is not shipped, so each call throws UnsatisfiedLinkError.
package com.megvii.action.fmp.liveness.lib.jni;

public class MegAuth {
    public static native int nativeSetLicence(String licence);

    public static native void nativeSetLicencePath(String path);

    public static native String nativeGetContext(String uuidPath, String uuid);

    public static native long nativeGetExpireTime(String version);
}
