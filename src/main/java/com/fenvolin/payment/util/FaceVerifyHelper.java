/*
 * Runs face verification through one of two SDKs, chosen by a channel string: "eqb" in any letter
 * case selects the FaceSdk from com.belretra.facesdk, and any other value selects Tencent's
 * WbCloudFaceVerifySdk. startLoginFaceVerify initialises the chosen SDK, and startFaceVerify then
 * starts the check on the same SDK singleton. So the login call comes first, and both calls need
 * the same channel. Both methods fire a start callback before touching the SDK and turn each SDK's
 * result into the shared callback shape; every callback is optional and skipped when null.
 */
package com.fenvolin.payment.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.belretra.facesdk.data.Config;
import com.belretra.facesdk.net.response.FaceResultResponse;
import com.belretra.facesdk.net.response.InitResponse;
import com.fenvolin.payment.api.PaySDK;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class FaceVerifyHelper {
    private Context context;

    public FaceVerifyHelper(Context context) {
        this.context = context;
    }

    public void startLoginFaceVerify(String regId, String token, String notifyUrl, String userId,
            String userName, String orderNo, String version, String appId,
            String nonce, FaceVerifyLoginCallback callback) {
        //判断渠道, 如果是ESIGN 走新SDK
        if ("eqb".equalsIgnoreCase(regId)) {
            // On this path appId is passed as the SDK key and nonce as its license; token and
            // notifyUrl are only logged, and userId, userName, orderNo and version are not used.
            Config config = new Config();
            config.setKey(appId);
            config.setLicense(nonce);
            if (callback != null) callback.onStartLogin();
            Log.d("eqb", "startLoginFaceVerify: livingChannel => " + regId);
            Log.d("eqb", "startLoginFaceVerify: faceId => " + token);
            Log.d("eqb", "startLoginFaceVerify: agreementNo => " + notifyUrl);
            Log.d("eqb", "startLoginFaceVerify: setKey => " + appId);
            Log.d("eqb", "startLoginFaceVerify: setLicense => " + nonce);
            // The context is cast to Activity, so this path needs an Activity context or it throws
            // ClassCastException.
            com.belretra.facesdk.FaceSdk.Companion.getInstance().init((Activity) context, config,
                    new com.belretra.facesdk.FaceSdk.InitCallback() {
                        @Override
                        public void onInit(InitResponse initResponse) {
                            if (initResponse.getSuccess()) {
                                Log.d("eqb", "onInitResult: 初始化成功");
                                if (callback != null)
                                    callback.onLoginSuccess();
                            } else {
                                Log.d("eqb", "onInitResult: 初始化失败: code['" + initResponse.getCode() + "'] msg['" + initResponse.getMsg() + "']");
                                // The SDK message is passed as both the description and the
                                // reason.
                                if (callback != null)
                                    callback.onLoginFailed(initResponse.getCode(), initResponse.getMsg(), initResponse.getMsg());
                            }
                        }
                    });
        }
        //微众还是原流程
        else {
            // GRADE mode and the InputData built from the call's arguments go to the SDK in a
            // Bundle under "inputData", with "videoUpload" set to false.
            FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;
            Bundle data = new Bundle();
            WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                    token, notifyUrl,
                    userId, userName, orderNo, version, appId, mode, nonce);
            data.putSerializable("inputData", inputData);
            data.putBoolean("videoUpload", false);
            if (callback != null) callback.onStartLogin();
            WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new WbCloudFaceVerifyLoginListener() {
                @Override
                public void onLoginSuccess() {
                    if (callback != null) callback.onLoginSuccess();
                }

                @Override
                public void onLoginFailed(WbFaceError error) {
                    // The WbFaceError's code, description and reason map one-to-one onto the
                    // callback's three failure arguments.
                    if (callback != null)
                        callback.onLoginFailed(error.getCode(), error.getDesc(), error.getReason());
                }
            });
        }
    }


    public void startFaceVerify(String livingChannel, String token, FaceVerifyCallback callback) {
        if (callback != null) callback.onStartVerify();

        // Picks an Activity for the Tencent SDK: the context itself when it is one, otherwise
        // PaySDK.getCurrentActivity(); if that is null too, the plain context is used in the call
        // below. The eqb branch does not use it.
        Activity act = null;
        if (context instanceof Activity) {
            act = (Activity) context;
        } else {
            act = PaySDK.getCurrentActivity();
        }

        //判断渠道 eqb走esign sdk
        if ("eqb".equalsIgnoreCase(livingChannel)) {
            com.belretra.facesdk.FaceSdk.Companion.getInstance().startFaceAuth(
                    token, new com.belretra.facesdk.FaceSdk.FaceResultCallback() {
                        @Override
                        public void onFaceResult(FaceResultResponse faceResultResponse) {
                            // getPassed() is a Boolean, so null counts as failure here; success
                            // passes empty strings for the sign, live rate and similarity that the
                            // Tencent path fills from its result.
                            if (Boolean.TRUE.equals(faceResultResponse.getPassed())) {
                                Log.d("eqb", "onFaceResult: 刷脸已经通过");
                                if (callback != null)
                                    callback.onVerifySuccess("", "", "");
                            } else {
                                Log.d("eqb", "onFaceResult: 刷脸失败 errCode:" + faceResultResponse.getErrCode() + ", Msg:" + faceResultResponse.getMsg());
                                if (callback != null)
                                    callback.onVerifyFailed(faceResultResponse.getErrCode(), faceResultResponse.getMsg(), faceResultResponse.getMsg());
                            }
                        }
                    }
            );
        } else { //微众刷脸
            WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(act != null ? act : context,
                    new WbCloudFaceVerifyResultListener() {
                        @Override
                        public void onFinish(WbFaceVerifyResult result) {
                            if (callback != null) {
                                if (result.isSuccess()) {
                                    callback.onVerifySuccess(result.getSign(),
                                            result.getLiveRate(), result.getSimilarity());
                                } else {
                                    WbFaceError error = result.getError();
                                    if (error != null) {
                                        callback.onVerifyFailed(error.getCode(), error.getDesc(),
                                                error.getReason());
                                    } else {
                                        // A failed result with no error object still reports
                                        // failure, using code "-99" and placeholder texts.
                                        callback.onVerifyFailed("-99", "unknown error", "unknown");
                                    }
                                }
                            }
                        }
                    });
        }
    }
}
