/*
 * Bridges the Soter wrapper's upload-signature step to a payment backend call. The wrapper hands
 * in a signed request through setRequest, which stores the signature JSON, the signature data and
 * the salt length. execute then sends them, with the key, license and mode given at construction,
 * through bioValidate on the API object handed to the superclass constructor. The outcome goes
 * only to the ValidateCallback from the constructor and never to the Soter net callback.
 * setRequest must run before execute, or the call goes out with null signature fields and a salt
 * length of 0.
 */
package com.fenvolin.payment.soter;

import com.fenvolin.payment.api.IPayAPI;
import com.fenvolin.payment.model.ValidateInfo;
import com.tencent.soter.wrapper.wrap_net.ISoterNetCallback;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadSignature;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public class SoterUploadSignature extends ItemSpacingDecoration implements IWrapUploadSignature {

    private String verifyKey;

    private String verifyLicense;

    private int verifyMode;

    private String signatureJson;

    private String signatureData;

    private int signatureSaltLength;

    private ValidateCallback callback;

    public SoterUploadSignature(
            IPayAPI destroyed,
            String merchantId,
            String bizType,
            String verifyKey,
            String verifyLicense,
            int verifyMode,
            ValidateCallback callback) {
        super(destroyed, merchantId, bizType);
        this.verifyKey = verifyKey;
        this.verifyLicense = verifyLicense;
        this.verifyMode = verifyMode;
        this.callback = callback;
    }

    @Override
    public void setRequest(UploadSignatureRequest request) {
        // Only copies the three signature fields; nothing is sent until execute is called.
        applySignature(request);
    }

    @Override
    public void setCallback(ISoterNetCallback<UploadSignatureResult> callback) {
        // 报错用的 callback 放到构造函数内
    }

    public void applySignature(UploadSignatureRequest request) {
        this.signatureJson = request.signatureJson;
        this.signatureData = request.signatureData;
        this.signatureSaltLength = request.signatureSaltLength;
    }

    @Override
    public void execute() {
        // destroyed, merchantId and bizType are the values given to the superclass constructor;
        // the call returns at once and the result arrives later on the ThorCallback.
        destroyed.bioValidate(
                merchantId,
                bizType,
                verifyKey,
                verifyLicense,
                verifyMode,
                signatureJson,
                signatureData,
                signatureSaltLength,
                new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object o) {
                        // The result object is cast to ValidateInfo, so a result of any other type
                        // throws ClassCastException here.
                        onValidateSuccess(thorStatus, (ValidateInfo) o);
                    }

                    public void onValidateSuccess(ThorStatus status, ValidateInfo validateInfo) {
                        callback.onSuccess(validateInfo);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // The Thor error code and message are passed on unchanged as errCode and
                        // errMsg.
                        callback.onFail(e.getCode(), e.getMessage());
                    }
                });
    }

    public interface ValidateCallback {
        void onSuccess(ValidateInfo validateInfo);

        void onFail(int errCode, String errMsg);
    }
}
