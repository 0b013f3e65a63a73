/*
 * Runs the SMS step that checks bank card details, reading the card and identity fields from the
 * fragment arguments in onCreate. Resending asks the server to check the card details and send a
 * code. Submitting a code that passes opens the payment password screen for a result. When that
 * screen returns RESULT_OK, the host activity is finished with RESULT_OK. Failures that
 * handleErrorCode does not consume are shown as toasts, and reportable ones are logged as
 * analytics events. Both request handles are kept only so onDestroy can cancel them.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.model.CheckBankcardCodeResultModel;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;

/**
 * 通过验证短信验证码来验证卡信息
 */
public class SmsCodeVerifyForCheckCardInfoFragment extends BaseSmsCodeFragment {

    /**
     * Request code passed to startActivityForResult for the password screen and matched again in
     * onOtherResult, so both uses must keep the same value.
     */
    private static final int REQUEST_SET_PASSWORD = 1002;
    /**
     * Argument keys read in onCreate; a caller building the Bundle for newInstance must use these
     * exact strings.
     */
    public static final String BANK_CARD_ID_KEY = "bankCardId";
    public static final String ID_NAME_KEY = "idName";
    public static final String ID_CARD_KEY = "idCard";
    public static final String CARD_DATE_KEY = "cardDate";
    public static final String MOBILE_KEY = "mobile";

    private String bankCardId;
    private String idName;
    private String idCard;
    private String cardDate;

    private RequestHandle bindCardInfoRequest;
    private RequestHandle submitCodeRequest;

    /**
     * Stores the bundle as the fragment's arguments, so onCreate can read it back, also after the
     * system recreates the fragment.
     */
    public static SmsCodeVerifyForCheckCardInfoFragment newInstance(Bundle bundle) {
        SmsCodeVerifyForCheckCardInfoFragment fragment = new SmsCodeVerifyForCheckCardInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments the host activity is finished and every field read below stays unset.
        if (arguments == null) {
            getActivity().finish();
            return;
        }

        // Fills inherited fields from the "uid", "buyerId" and "uss" keys; the same three values
        // go into both requests and are copied into the password screen intent.
        cardNumber = BundleUtils.getString(arguments, "uid");
        phoneNumber = BundleUtils.getString(arguments, "buyerId");
        bankCode = BundleUtils.getString(arguments, "uss");

        maskedPhone = BundleUtils.getString(arguments, MOBILE_KEY);
        bankCardId = BundleUtils.getString(arguments, BANK_CARD_ID_KEY);
        idName = BundleUtils.getString(arguments, ID_NAME_KEY);
        idCard = BundleUtils.getString(arguments, ID_CARD_KEY);
        cardDate = BundleUtils.getString(arguments, CARD_DATE_KEY);
    }

    @Override
    public void resendSmsCode() {
        // Asks the server to check the card details along with the masked phone and send a code;
        // the handle is kept so onDestroy can cancel the call.
        bindCardInfoRequest = payApi.requestCheckBindCardInfo(cardNumber, phoneNumber, bankCode, bankCardId,
                idName, idCard, cardDate, maskedPhone, new RequestCallbacks.RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        startCountDown();
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        // handleErrorCode decides first; only when it returns false is the error
                        // shown and the send button re-enabled so the user can retry.
                        if (!handleErrorCode(error.netError.getCode())) {
                            ToastUtils.show(getActivity(), error.netError);
                            sendSmsCodeButton.setEnabled(true);

                            // Only errors flagged reportable are logged, with "code: message" as
                            // the detail text.
                            if (error.netError.isReportable()) {
                                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "",
                                        null, error.netError.getCode() + ": " + error.netError.getMessage(),
                                        "error_check_card_info_error_in_find_password", 1, 0);
                            }
                        }
                    }
                });
    }

    @Override
    public void submitSmsCode(String smsCode) {
        // Submits the entered code with the same identifiers; both callbacks hide the loading
        // state shown at the end of this method.
        submitCodeRequest = payApi.requestSubmitCheckBandcardCode(cardNumber, phoneNumber, bankCode,
                maskedPhone, smsCode, new RequestCallbacks.RequestCallback<CheckBankcardCodeResultModel>() {

                    @Override
                    public void onSuccess(CheckBankcardCodeResultModel resultModel) {
                        activity.hideLoading();
                        // A passing check returns a ticket, which the password screen receives
                        // together with the three identifiers under their original keys.
                        if (resultModel.isPass) {
                            Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_SET_PASSWORD",
                                    PaymentPasswordSetActivity.class);
                            intent.putExtra("ticket", resultModel.ticket);
                            intent.putExtra("uid", cardNumber);
                            intent.putExtra("buyerId", phoneNumber);
                            intent.putExtra("uss", bankCode);

                            // certNo is inherited and is not set by this class's onCreate; when it
                            // is empty, the password screen also gets isForget set to true.
                            if (TextUtils.isEmpty(certNo)) {
                                // 找回密码流程
                                intent.putExtra("isForget", true);
                            }
                            startActivityForResult(intent, REQUEST_SET_PASSWORD);
                        } else {
                            // A failed check keeps the user on this screen, and the event logged
                            // for it has an empty detail text.
                            ToastUtils.show(getActivity(), R.string.pay_sms_code_verify_error);
                            AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "",
                                    null, "", "error_check_card_info_error_in_find_password", 1, 0);
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        activity.hideLoading();
                        if (!handleErrorCode(error.netError.getCode())) {
                            ToastUtils.show(getActivity(), error.netError);
                            if (error.netError.isReportable()) {
                                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "",
                                        null, error.netError.getCode() + ": " + error.netError.getMessage(),
                                        "error_check_card_info_error_in_find_password", 1, 0);
                            }
                        }
                    }
                });
        activity.showLoading(false);
    }

    @Override
    protected void handleRequestFailure(NetError error) {
        // Runs the base handling first, then logs the failure under an event name for sending the
        // card-check code.
        super.handleRequestFailure(error);
        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                error.getCode() + ": " + error.getMessage(), "error_send_sms_code_check_card_info", 1, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either handle is still null if its request was never started.
        if (bindCardInfoRequest != null) {
            bindCardInfoRequest.cancel();
        }
        if (submitCodeRequest != null) {
            submitCodeRequest.cancel();
        }
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        // A RESULT_OK from the password screen finishes the host with RESULT_OK; any other request
        // code or result code only reaches the base handling.
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
