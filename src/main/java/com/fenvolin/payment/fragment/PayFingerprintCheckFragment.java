/*
 * Walks a user through turning on fingerprint payment, or records that they declined it, by
 * implementing the base class's enableWithTicket and onCloseRequested hooks. Enabling has two
 * asynchronous stages that share one FingerprintAuthHelper and must run in order. The helper first
 * prepares the key, and only a successful preparation leads to authentication with the ticket.
 * Each outcome is sent to analytics and ends with a success or failure view followed by a delayed
 * finish. Closing sends a reject request whose handle onDestroy cancels, while onPause calls the
 * helper's cancel.
 */
package com.fenvolin.payment.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.fingerprint.BioAuthParams;
import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.fingerprint.FingerprintKeyRequest;
import com.fenvolin.payment.fingerprint.FingerprintPrepareRequest;
import com.fenvolin.payment.fingerprint.SoterVerifyRequest;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.PaymentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.tencent.b.a.c_2;
import com.tencent.b.b.f.f;

/**
 * 快捷支付提示打开指纹支付引导页
 */
public class PayFingerprintCheckFragment extends BaseQuickCheckFragment {

    /**
     * 指纹推荐方式
     */
    public static final String RECOMMEND_TYPE_KEY = "key_recomment_type";

    /**
     * Handle of the reject request sent on close, kept only so onDestroy can cancel it; it stays
     * null until a close is requested.
     */
    private RequestHandle netTask;
    /**
     * Built in onCreate from the host activity and shared by the prepare stage, the authenticate
     * stage and onPause's cancel call.
     */
    private FingerprintAuthHelper authHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authHelper = new FingerprintAuthHelper(activity);
    }

    @Override
    protected void initViews() {
        titleText.setText(activity.getString(R.string.pay_fingerprint_quick_check_title));
        descText.setText(activity.getString(R.string.pay_fingerprint_quick_check_desc));
        userAgreementText.setText(activity.getString(R.string.pay_fingerprint_agreement));
    }

    @Override
    protected void onCloseRequested() {
        AnalyticsUtils.trackEvent(activity,
                "a68b3f.zhiwenmianrong_pay.close.0", "指纹／面容ID支付引导页－关闭", null);
        // The third argument is fixed at 1, and nothing in the close flow waits for or reads the
        // reply.
        netTask = payApi.rejectBiometrics(uid, uss, 1, new RequestCallbacks.RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onRejectSuccess(result);
            }

            public void onRejectSuccess(Void result) {

            }

            @Override
            public void onFail(RequestFailure.RequestError2 failure) {

            }
        });
    }

    @Override
    protected void enableWithTicket(final String ticket) {
        // When c_2.b(activity) returns false, the flow stops before any loading view or request:
        // it shows a toast, the failure view and a delayed finish.
        if (!c_2.b(activity)) {
            ToastUtils.show(activity, R.string.pay_system_has_no_fingerprint);
            showEnableFailed();
            finishDelayed();
        } else {
            // Loading stays visible for the whole prepare stage, and the prepare callback hides it
            // again whatever the outcome.
            activity.showLoading();
            showEnableLoading();
            prepareAuthKey(new com.tencent.b.b.a.b_2<com.tencent.b.b.a.c_2>() {
                @Override
                public void a(@NonNull com.tencent.b.b.a.c_2 prepareResult) {
                    activity.hideLoading();
                    // Authentication starts only after a successful preparation, and it reuses the
                    // ticket captured by this method.
                    if (prepareResult.a()) {
                        authenticate(ticket, new com.tencent.b.b.a.b_2<com.tencent.b.b.a.a_2>() {
                            @Override
                            public void a(@NonNull com.tencent.b.b.a.a_2 result) {
                                activity.hideLoading();
                                if (result.a()) {
                                    AnalyticsUtils.trackEvent(activity,
                                            "a68b3f.zhiwenmianrong_pay.0.0",
                                            "fingerprintAuthenticate",
                                            "enableBioPayNative",
                                            "code",
                                            String.valueOf(0));
                                    showEnableSuccess();
                                    finishDelayed();
                                } else {
                                    // A failure whose code field i_ equals 26 also calls f.a().b()
                                    // before the usual failure handling.
                                    if (result.i_ == 26) {
                                        f.a().b();
                                    }
                                    // The success event always sends code 0, but this event sends
                                    // the result's i_ as code and j_ as desc.
                                    AnalyticsUtils.trackEvent(activity,
                                            "a68b3f.zhiwenmianrong_pay.0.0",
                                            "fingerprintAuthenticate",
                                            "enableBioPayNative",
                                            "code",
                                            String.valueOf(result.i_),
                                            "desc",
                                            String.valueOf(result.j_));
                                    ToastUtils.show(activity, "开启失败");
                                    showEnableFailed();
                                    finishDelayed();
                                }
                            }
                        });
                        // Tracked right after authenticate is started, not when it finishes, so
                        // this prepare-success event is logged before the authentication outcome
                        // event.
                        AnalyticsUtils.trackEvent(activity,
                                "a68b3f.zhiwenmianrong_pay.0.0",
                                "prepareFingerprintAuthKey",
                                "enableBioPayNative",
                                "code",
                                String.valueOf(0));
                    } else {
                        // The code 26 case gets the same extra call as in the authentication
                        // stage. Here the failure event is tracked after finishDelayed has been
                        // scheduled.
                        if (prepareResult.i_ == 26) {
                            f.a().b();
                        }
                        ToastUtils.show(activity, "开启失败");
                        showEnableFailed();
                        finishDelayed();
                        AnalyticsUtils.trackEvent(activity,
                                "a68b3f.zhiwenmianrong_pay.0.0",
                                "prepareFingerprintAuthKey",
                                "enableBioPayNative",
                                "code",
                                String.valueOf(prepareResult.i_),
                                "desc",
                                String.valueOf(prepareResult.j_));
                    }
                }
            });
        }
    }

    /**
     * Builds a key request and a prepare request from the same account fields, device info, the
     * value 1 and the "enableBioPayNative" scene tag. It hands both to authHelper.prepare, which
     * reports back through resultCallback.
     */
    private void prepareAuthKey(com.tencent.b.b.a.b_2<com.tencent.b.b.a.c_2> resultCallback) {
        FingerprintKeyRequest keyRequest = new FingerprintKeyRequest(payApi
                , uid
                , buyerId
                , uss
                , PaymentUtils.getDeviceInfo(activity)
                , 1
                , "enableBioPayNative");
        FingerprintPrepareRequest prepareRequest = new FingerprintPrepareRequest(payApi
                , uid
                , buyerId
                , uss
                , PaymentUtils.getDeviceInfo(activity)
                , 1
                , "enableBioPayNative");
        authHelper.prepare(keyRequest, prepareRequest, resultCallback);
    }

    /**
     * Builds the auth params and a verify request that carries the ticket and the "soter" type.
     * The helper shows the pay_verify_fingerprint_for_enable prompt and reports through
     * resultCallback.
     */
    private void authenticate(String ticket, com.tencent.b.b.a.b_2<com.tencent.b.b.a.a_2> resultCallback) {
        LoggerFactory.getDefaultLogger().d(String.format("soterdemo: start authentication: title: %s",
                ""));
        BioAuthParams verifyParam = new BioAuthParams(activity
                , payApi
                , uid
                , buyerId
                , uss
                , PaymentUtils.getDeviceInfo(activity)
                , "enableBioPayNative");
        SoterVerifyRequest verifyRequest = new SoterVerifyRequest(payApi
                , uid
                , buyerId
                , uss
                , 1
                ,  PaymentUtils.getDeviceInfo(activity)
                , "soter"
                , ticket);
        // A fresh instance is made on every call and passed to the helper with this attempt's
        // requests.
        com.tencent.b.b.c.a_2 cancelHandle = new com.tencent.b.b.c.a_2();
        authHelper.authenticate(activity.getString(R.string.pay_verify_fingerprint_for_enable),
                cancelHandle,
                verifyParam,
                verifyRequest,
                resultCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, whether or not an enable flow is in progress.
        authHelper.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // netTask is null if close was never requested, so it is checked before cancelling.
        if (netTask != null) {
            netTask.cancel();
        }
    }
}
