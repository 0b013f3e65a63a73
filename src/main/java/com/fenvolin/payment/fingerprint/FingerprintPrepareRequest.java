package com.fenvolin.payment.fingerprint;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Registers the device's prepared fingerprint key with the cashier server.
 */
public class FingerprintPrepareRequest extends BioStep {

    public FingerprintPrepareRequest(IPayAPI payApi, String uid, String buyerId, String uss, String deviceInfo, int bioType, String scene) {
        super(payApi, uid, buyerId, uss, deviceInfo, bioType, scene);
    }

    @Override
    String action() {
        return "prepareBioAuthKey";
    }
}
