package com.fenvolin.payment.util;

/**
 * Outcome of a face check: started, passed with the SDK's signature, live rate and similarity, or
 * failed with its code and words.
 */
public interface FaceVerifyCallback {
    void onStartVerify();

    void onVerifySuccess(String sign, String liveRate, String similarity);

    void onVerifyFailed(String code, String msg, String reason);
}
