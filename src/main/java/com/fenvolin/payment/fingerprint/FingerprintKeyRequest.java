package com.fenvolin.payment.fingerprint;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Asks the cashier server to accept a new fingerprint key of this device for the scene.
 */
public class FingerprintKeyRequest extends BioStep {

    public FingerprintKeyRequest(IPayAPI payApi, String uid, String buyerId, String uss, String deviceInfo, int bioType, String scene) {
        super(payApi, uid, buyerId, uss, deviceInfo, bioType, scene);
    }

    @Override
    String action() {
        return "getBioAuthKey";
    }
}
