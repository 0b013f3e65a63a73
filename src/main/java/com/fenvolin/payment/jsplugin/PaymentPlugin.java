package com.fenvolin.payment.jsplugin;

import android.content.Context;
import android.location.LocationManager;

import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.util.FaceVerifyCallback;
import com.fenvolin.payment.util.FaceVerifyHelper;
import com.fenvolin.payment.util.PaymentUtils;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the payment SDK answers for a web page itself, by params.action: "getDeviceInfo" (the
 * device as the cashier describes it), "getLocationEnable" (whether a location provider is on) and
 * "faceVerify" (a face check with params.livingChannel and params.token).
 */
public class PaymentPlugin {

    private final Context context;
    private final FingerprintAuthHelper fingerprintHelper;
    private final FaceVerifyHelper faceVerifyHelper;
    private final String uid;
    private final String uss;
    private final int requestCode;

    public PaymentPlugin(Context context, FingerprintAuthHelper fingerprintHelper, FaceVerifyHelper faceVerifyHelper,
                         String uid, String uss, int requestCode) {
        this.context = context;
        this.fingerprintHelper = fingerprintHelper;
        this.faceVerifyHelper = faceVerifyHelper;
        this.uid = uid;
        this.uss = uss;
        this.requestCode = requestCode;
    }

    public void handle(String identifier, JSONObject param, final ICallback callback) {
        JSONObject params = param.optJSONObject("params");
        String action = params != null ? params.optString("action") : "";
        try {
            if ("getDeviceInfo".equals(action)) {
                callback.onSuccess(new JSONObject().put("deviceInfo", PaymentUtils.getClientInfo(context)));
            } else if ("getLocationEnable".equals(action)) {
                callback.onSuccess(new JSONObject().put("enable", isLocationEnabled()));
            } else if ("faceVerify".equals(action)) {
                faceVerifyHelper.startFaceVerify(params.optString("livingChannel"), params.optString("token"),
                        new FaceVerifyCallback() {
                            @Override
                            public void onStartVerify() {
                            }

                            @Override
                            public void onVerifySuccess(String sign, String liveRate, String similarity) {
                                try {
                                    callback.onSuccess(new JSONObject().put("sign", sign).put("liveRate", liveRate)
                                            .put("similarity", similarity));
                                } catch (JSONException e) {
                                    callback.onFail(e.getMessage());
                                }
                            }

                            @Override
                            public void onVerifyFailed(String code, String msg, String reason) {
                                callback.onFail(code + ": " + msg);
                            }
                        });
            } else {
                callback.onFail("unknown action " + action);
            }
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
        }
    }

    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
