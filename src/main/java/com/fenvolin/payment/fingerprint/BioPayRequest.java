package com.fenvolin.payment.fingerprint;

import com.fenvolin.payment.api.IPayAPI;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.PayPasswordRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

/**
 * The payment that a passed fingerprint check confirms (payByBioInfo.do). It answers as a password
 * payment does.
 */
public class BioPayRequest {

    public interface BioPayCallback {
        void onPaySuccess(PayPasswordRequest.PayPasswordResult response);

        void onPayFail(RequestFailure.RequestError2 error);
    }

    private final IPayAPI payApi;
    private final String uid;
    private final String userId;
    private final String uss;
    private final String token;
    private final String ct;
    private final String money;
    private final String promotionCode;
    private final int bioType;
    private final PayTypeInfo payType;
    private final BioPayCallback callback;

    public BioPayRequest(IPayAPI payApi, String uid, String userId, String uss, String token, String ct, String money,
                         String promotionCode, int bioType, PayTypeInfo payType, BioPayCallback callback) {
        this.payApi = payApi;
        this.uid = uid;
        this.userId = userId;
        this.uss = uss;
        this.token = token;
        this.ct = ct;
        this.money = money;
        this.promotionCode = promotionCode;
        this.bioType = bioType;
        this.payType = payType;
        this.callback = callback;
    }

    RequestHandle send(String deviceInfo) {
        return payApi.requestPayByBioInfo(uid, userId, uss, token, ct, money, promotionCode, bioType, deviceInfo, payType,
                new RequestCallbacks.RequestCallback<PayPasswordRequest.PayPasswordResult>() {
                    @Override
                    public void onSuccess(PayPasswordRequest.PayPasswordResult result) {
                        callback.onPaySuccess(result);
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        callback.onPayFail(error);
                    }
                });
    }
}
