package com.fenvolin.payment.fingerprint;

import android.app.Activity;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Who a fingerprint check is for: the host, the gateway API, the buyer, the device and the scene
 * ("payByBioInfoNative" to pay, "enableBioPayNative" to turn fingerprint pay on).
 */
public class BioAuthParams {
    public final Activity activity;
    public final IPayAPI payApi;
    public final String uid;
    public final String buyerId;
    public final String uss;
    public final String deviceInfo;
    public final String scene;

    public BioAuthParams(Activity activity, IPayAPI payApi, String uid, String buyerId, String uss, String deviceInfo, String scene) {
        this.activity = activity;
        this.payApi = payApi;
        this.uid = uid;
        this.buyerId = buyerId;
        this.uss = uss;
        this.deviceInfo = deviceInfo;
        this.scene = scene;
    }
}
