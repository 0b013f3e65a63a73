package com.fenvolin.payment.soter;

import android.app.Activity;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Who a fingerprint check is for: the host, the gateway API, the buyer, the device digest and the
 * scene.
 */
public class FingerprintParams {
    public final Activity activity;
    public final IPayAPI payApi;
    public final String userId;
    public final String uss;
    public final String digest;
    public final String scene;

    public FingerprintParams(Activity activity, IPayAPI payApi, String userId, String uss, String digest, String scene) {
        this.activity = activity;
        this.payApi = payApi;
        this.userId = userId;
        this.uss = uss;
        this.digest = digest;
        this.scene = scene;
    }
}
