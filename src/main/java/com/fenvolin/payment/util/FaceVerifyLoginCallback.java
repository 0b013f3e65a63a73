package com.fenvolin.payment.util;

/**
 * Progress of the face check's sign-in: started, done, or failed with the SDK's code and words.
 */
public interface FaceVerifyLoginCallback {
    void onStartLogin();

    void onLoginSuccess();

    void onLoginFailed(String code, String desc, String reason);
}
