package com.fenvolin.payment.fingerprint;

import com.fenvolin.payment.api.IPayAPI;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.RequestCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * One gateway step of fingerprint pay: the buyer, the device, the bio type and the scene, sent to
 * the cashier server's action by {@link FingerprintAuthHelper} once the device has done its part.
 */
abstract class BioStep {
    final IPayAPI payApi;
    final Map<String, String> params = new HashMap<>();

    BioStep(IPayAPI payApi, String uid, String buyerId, String uss, String deviceInfo, int bioType, String scene) {
        this.payApi = payApi;
        params.put("uid", uid);
        params.put("buyerId", buyerId);
        params.put("uss", uss);
        params.put("deviceInfo", deviceInfo);
        params.put("bioType", String.valueOf(bioType));
        params.put("scene", scene);
    }

    abstract String action();

    RequestHandle send(RequestCallbacks.RequestCallback<? super Boolean> callback) {
        return payApi.requestBiometrics(action(), params, callback);
    }
}
