// Stand-in for the Tencent cloud face verification SDK (huiyansdkface), a camera liveness device service not rebuilt here.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Login checks the input data that the caller put in the bundle; a verification has no camera
 * liveness here, so it ends failed with the reason.
 */
public class WbCloudFaceVerifySdk {

    public static final String INPUT_DATA = "inputData";

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login(context, data, listener);
    }

    public void initAdvSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login(context, data, listener);
    }

    private void login(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Serializable input = data == null ? null : data.getSerializable(INPUT_DATA);
        if (context == null || !(input instanceof InputData)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "传入参数有误", "inputData is missing"));
            return;
        }
        InputData inputData = (InputData) input;
        if (TextUtils.isEmpty(inputData.faceId)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "传入参数有误", "faceId is empty"));
            return;
        }
        this.inputData = inputData;
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        if (inputData == null) {
            listener.onFinish(new WbFaceVerifyResult(false, null, null, null,
                    new WbFaceError("WBFaceErrorDomainNativeProcess", "未登录", "initSdk has not succeeded")));
            return;
        }
        listener.onFinish(new WbFaceVerifyResult(false, null, null, null,
                new WbFaceError("WBFaceErrorDomainNativeProcess", "无法检测活体", "no camera liveness on this device")));
    }

    public void release() {
        inputData = null;
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode verifyMode,
                         String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        @Override
        public String toString() {
            return "InputData{faceId=" + faceId + ", agreementNo=" + agreementNo + ", appId=" + openApiAppId
                    + ", version=" + openApiAppVersion + ", userId=" + userId + ", mode=" + verifyMode + "}";
        }
    }
}
