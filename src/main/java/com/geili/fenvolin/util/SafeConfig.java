package com.geili.fenvolin.util;

/**
 * The app's own signing certificate, as the hash code of its {@link android.content.pm.Signature},
 * which {@link SafeUtil#checkSignature} accepts besides the digests of its key resource. 0 means
 * none is set.
 */
public final class SafeConfig {

    private static volatile int signatureCode;

    private SafeConfig() {
    }

    public static void setSignatureCode(int code) {
        signatureCode = code;
    }

    public static int getSignatureCode() {
        return signatureCode;
    }
}
