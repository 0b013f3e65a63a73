/*
 * Licence helpers. The static methods call the native auth functions directly and need no
 * instance, while getInstance lazily creates a singleton that holds a LicenseNative. getContext
 * sets the licence path first and then asks for the context with uuidPath and uuid. isLicenceValid
 * defers to LicenseNative's static check.
 */
package melrelor.liveness;

import com.megvii.action.fmp.liveness.lib.jni.MegAuth;

import melrelor.engine.LicenseNative;

public final class LicenseManager {

    private static LicenseManager instance;

    private LicenseNative authenticator;

    private LicenseManager(){
        authenticator = new LicenseNative();
    }

    public final static int setLicence(String license) {
        return MegAuth.nativeSetLicence(license);
    }

    public final static String getContext(String uuidPath, String uuid, String path) {
        MegAuth.nativeSetLicencePath(path);
        return MegAuth.nativeGetContext(uuidPath, uuid);
    }

    /**
     * Class-level synchronization keeps concurrent first calls from creating two instances.
     */
    public final static synchronized LicenseManager getInstance(){
        if (instance == null){
            instance = new LicenseManager();
        }
        return instance;
    }

    public final static long getExpireTime(String pathPic) {
       return MegAuth.nativeGetExpireTime(pathPic);
    }

    public static boolean isLicenceValid(){
        return LicenseNative.isLicenceValid();
    }
}
