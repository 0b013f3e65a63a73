/*
 * Verifies the user's phone by SMS code and hands the server's ticket back to the activity that
 * started the host. Resending asks for a user-check code, and submitting checks the entered code
 * with the same bank card code call used by the card-check flow. A passing code finishes the host
 * with RESULT_OK and the ticket as the "ticket" extra, so the caller chooses the next step. Errors
 * appear only as toasts, and no analytics are sent.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.model.CheckBankcardCodeResultModel;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils;

/**
 * 用于用户验证手机的短信验证码
 */
public class SmsCodeVerifyForCheckUserPermission extends BaseSmsCodeFragment {

    /**
     * Argument key for maskedPhone, which is sent along with the code submission.
     */
    public static final String MOBILE_KEY = "mobile";

    private RequestHandle submitCodeRequest;
    private RequestHandle checkUserSmsRequest;

    public static SmsCodeVerifyForCheckUserPermission newInstance(Bundle bundle) {
        SmsCodeVerifyForCheckUserPermission smsCodeVerifyForCheckUserPermission = new
                SmsCodeVerifyForCheckUserPermission();
        smsCodeVerifyForCheckUserPermission.setArguments(bundle);
        return smsCodeVerifyForCheckUserPermission;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments the host activity is finished and the identifiers stay unset.
        if (arguments == null) {
            getActivity().finish();
            return;
        }

        // The "uid", "buyerId" and "uss" keys fill the inherited fields that both requests send.
        cardNumber = BundleUtils.getString(arguments, "uid");
        phoneNumber = BundleUtils.getString(arguments, "buyerId");
        bankCode = BundleUtils.getString(arguments, "uss");

        maskedPhone = BundleUtils.getString(arguments, MOBILE_KEY);
    }

    @Override
    public void resendSmsCode() {
        // Requests the user-check code; the handle is kept so onDestroy can cancel the call.
        checkUserSmsRequest = payApi.requestCheckUserSms(cardNumber, phoneNumber, bankCode, new
                RequestCallbacks.RequestCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        startCountDown();
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        // On failure the send button is re-enabled so the user can request a new
                        // code.
                        ToastUtils.show(getActivity(), error.netError);
                        sendSmsCodeButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void submitSmsCode(String smsCode) {
        // Loading is shown before the request goes out and hidden in both callbacks.
        activity.showLoading(false);
        submitCodeRequest = payApi.requestSubmitCheckBandcardCode(cardNumber, phoneNumber, bankCode,
                maskedPhone, smsCode, new RequestCallbacks.RequestCallback<CheckBankcardCodeResultModel>() {

                    @Override
                    public void onSuccess(CheckBankcardCodeResultModel data) {
                        activity.hideLoading();
                        if (data.isPass) {
                            Intent intent = new Intent();
                            // The result intent carries the ticket back through setResult to
                            // whoever started the host activity.
                            intent.putExtra("ticket", data.ticket);
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        } else {
                            // A failed check keeps the user here to try another code.
                            ToastUtils.show(getActivity(), R.string.pay_sms_code_verify_error);
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        activity.hideLoading();
                        ToastUtils.show(getActivity(), error.netError);
                    }
                });
    }

    @Override
    protected void handleRequestFailure(NetError error) {
        // Only the base handling runs; this flow adds no logging.
        super.handleRequestFailure(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any call still in flight, so its callbacks do not run against a destroyed
        // fragment.
        if (submitCodeRequest != null) {
            submitCodeRequest.cancel();
        }
        if (checkUserSmsRequest != null) {
            checkUserSmsRequest.cancel();
        }
    }
}
