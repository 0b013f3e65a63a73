package melrelor.engine;

import com.megvii.action.fmp.liveness.lib.jni.MegAuth;

/**
 * The liveness licence as the native auth library holds it. Without that library (or with an
 * expired licence) the licence is not valid.
 */
public class LicenseNative {

    public static final String SDK_VERSION = "MegLiveStill 3.0.0A";

    /** True while the licence the native library accepted has not expired. */
    public static boolean isLicenceValid() {
        try {
            long expireSeconds = MegAuth.nativeGetExpireTime(SDK_VERSION);
            return expireSeconds * 1000L > System.currentTimeMillis();
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
