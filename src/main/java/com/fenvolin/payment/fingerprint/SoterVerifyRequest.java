package com.fenvolin.payment.fingerprint;

import com.fenvolin.payment.api.IPayAPI;

/**
 * Turns fingerprint pay on once the fingerprint check passed, with the password check's ticket.
 */
public class SoterVerifyRequest extends BioStep {

    public SoterVerifyRequest(IPayAPI payApi, String uid, String buyerId, String uss, int bioType, String deviceInfo,
                              String bioChannel, String ticket) {
        super(payApi, uid, buyerId, uss, deviceInfo, bioType, "enableBioPayNative");
        params.put("bioChannel", bioChannel);
        params.put("ticket", ticket);
    }

    @Override
    String action() {
        return "openBiometrics";
    }
}
