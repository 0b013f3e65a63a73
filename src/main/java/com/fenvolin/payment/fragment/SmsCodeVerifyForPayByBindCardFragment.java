/*
 * Runs the SMS step of a payment by bound card. onCreate copies card, token and order data from
 * the arguments into inherited fields, and resend and submit call base helpers with those fields.
 * The overridden base hooks react to the outcome. onPayResult branches on payStatusCode: 10000
 * finishes the payment, opening password setup first when a ticket is present; 10001 goes to
 * onPayError; 10002 starts polling. A polling failure or timeout opens
 * PayResultProcessingActivity, and its result is replayed through onPayResult. Analytics ids
 * depend on firstPayByBindCard, and actionType 2 adds order-level error events.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PayResultProcessingActivity;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;

import java.util.HashMap;

/**
 * 用于快捷支付的短信验证码验证
 */
public class SmsCodeVerifyForPayByBindCardFragment extends BaseSmsCodeFragment {

    /**
     * Argument keys read in onCreate; TOKEN_KEY, CT_KEY and NOTIFY_TOKEN_KEY are reused as extra
     * names for the processing screen.
     */
    public static final String TOKEN_KEY = "token";
    public static final String CT_KEY = "ct";
    public static final String BIND_CARD_INFO_KEY = "bindCardInfo";
    public static final String NOTIFY_TOKEN_KEY = "notifyToken";
    public static final String MOBILE_KEY = "mobile";
    public static final String FIRST_PAY_BY_BIND_CARD_KEY = "firstPayByBindCard";
    public static final String PROMOTION_CODE_KEY = "promotionCode";

    /**
     * Selects the analytics ids used on resend and pause, and is passed on to the password setup
     * screen.
     */
    private boolean firstPayByBindCard;

    public static SmsCodeVerifyForPayByBindCardFragment newInstance(Bundle bundle) {
        SmsCodeVerifyForPayByBindCardFragment smsCodeVerifyForPayByBindCardFragment = new
                SmsCodeVerifyForPayByBindCardFragment();
        smsCodeVerifyForPayByBindCardFragment.setArguments(bundle);
        return smsCodeVerifyForPayByBindCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            getActivity().finish();
            return;
        }

        cardNumber = BundleUtils.getString(arguments, "uid");
        phoneNumber = BundleUtils.getString(arguments, "buyerId");
        bankCode = BundleUtils.getString(arguments, "uss");
        certNo = BundleUtils.getString(arguments, TOKEN_KEY);
        cardId = BundleUtils.getString(arguments, CT_KEY);
        maskedPhone = BundleUtils.getString(arguments, MOBILE_KEY);
        // Bundle.getParcelable returns null when the key is absent, and the value goes as is to
        // requestSendSmsCode.
        bindCardInfo = (BindCardInfo) arguments.getParcelable(BIND_CARD_INFO_KEY);
        notifyToken = BundleUtils.getString(arguments, NOTIFY_TOKEN_KEY);
        firstPayByBindCard = arguments.getBoolean(FIRST_PAY_BY_BIND_CARD_KEY);
        // The promotionCode argument is stored in both verifyToken and riskToken.
        verifyToken = arguments.getString(PROMOTION_CODE_KEY);

        riskToken = verifyToken;
        // Missing actionType reads as 0; only the value 2 enables the extra order events in
        // onPayError and handlePayRequestFailure.
        actionType = arguments.getInt("actionType");
    }

    @Override
    public void resendSmsCode() {
        if (firstPayByBindCard) {
            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.n13pihgc.recall.0");
        } else {
            AnalysisAgent.sendEvent(getActivity(), "2101", 1, "a68b3f.riyuz7l0.recall.0");
        }
        // Sends the code with the same card fields that the payment request uses.
        requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, bindCardInfo);
    }

    @Override
    public void submitSmsCode(String smsCode) {
        // The outcome arrives through the overridden hooks below; trackNextStep is called as soon
        // as requestPayWithSmsCode returns.
        requestPayWithSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, notifyToken, smsCode);
        trackNextStep();
    }

    @Override
    protected void onPayResult(PayResultInfo payResultInfo, BioRecommentInfo bioInfo, FreePwdRecommentInfo
            freePwdInfo, String ticket, String nextFlow) {
        // The base hook runs before this class branches on the status.
        super.onPayResult(payResultInfo, bioInfo, freePwdInfo, ticket, nextFlow);
        switch (payResultInfo.payStatusCode) {
            case 10000:
                // A non-empty ticket opens password setup with startActivity, so no result is
                // awaited, and the payment finishes with 10000 with or without a ticket.
                if (!TextUtils.isEmpty(ticket)) {
                    Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SET_PASSWORD",
                            PaymentPasswordSetActivity.class);
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("uid", cardNumber);
                    intent.putExtra("buyerId", phoneNumber);
                    intent.putExtra("uss", bankCode);
                    intent.putExtra("payByBindCard", true);
                    intent.putExtra("firstPayByBindCard", firstPayByBindCard);
                    startActivity(intent);
                }

                finishWithResult(new WDPayResult(activity, 10000, payResultInfo
                        .extra));
                break;
            case 10001:
                // The error goes through onPayError first, then errorCode and errorDesc are logged
                // as "code: desc".
                onPayError(payResultInfo.errorCode, payResultInfo.errorDesc, payResultInfo.extra);
                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                        payResultInfo.errorCode + ": " + payResultInfo.errorDesc,
                        "error_pay_by_bind_card_error", 1, 0);
                break;
            case 10002:
                // Polls with notifyToken and nextFlow; a failed or timed-out poll lands in
                // startPayResultProcessing.
                startPaymentStatePolling(notifyToken, nextFlow, cardNumber, phoneNumber, bankCode, certNo, cardId);
                break;
            default:
                // Any other status only shows a toast and leaves the screen open.
                ToastUtils.show(activity, R.string.pay_status_unknown);
        }
    }

    @Override
    public void onPayError(final int resultCode, String errorDesc, String extra) {
        // With actionType 2, each error also sends an event map holding GlobalInfo.orderId, the
        // code and the description, before the switch below handles it.
        if (actionType == 2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", GlobalInfo.orderId);
            map.put("code", String.valueOf(resultCode));
            map.put("desc", errorDesc);
            map.put("id", "a68b3f.skn5y1xc.0.0");
            AnalysisAgent.sendEvent(activity, "2101", 1, "p794lkbggwx1eazb6f", map);
        }

        switch (resultCode) {
            // 996 only shows the description.
            case 996:
                ToastUtils.show(activity, errorDesc);
                break;
            case 997:
                // 997 shows a confirm prompt, and the payment is skipped once the user taps it.
                activity.showPromptMessage(errorDesc, R.string.pay_confirm, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        skipPayment();
                    }
                });
                break;
            case 999:
                // 999 falls back to the insufficient balance text when no description came, and
                // finishes with 50001 when the prompt is dismissed.
                if (TextUtils.isEmpty(errorDesc)) {
                    errorDesc = getString(R.string.pay_error_insufficient_cent);
                }
                activity.showPromptMessage(errorDesc, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        finishWithResult(new WDPayResult(activity, 50001));
                    }
                });
                break;
            case 1004:
                // 1004 marks the inherited invalidSmsCode flag before toasting, with the generic
                // verify error text as fallback.
                invalidSmsCode = true;
                if (TextUtils.isEmpty(errorDesc)) {
                    errorDesc = getString(R.string.pay_sms_code_verify_error);
                }
                ToastUtils.show(getActivity(), errorDesc);
                break;
            case 1002:
                // 1002 opens the base cancel dialog with the server's text.
                showCancelDialog(errorDesc);
                break;
            default:
                // Any other code only shows the description, which may be empty.
                ToastUtils.show(getActivity(), errorDesc);
        }
    }

    @Override
    protected void handleRequestFailure(NetError error) {
        // Failures of the send-code request are logged after the base handling.
        super.handleRequestFailure(error);

        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                error.getCode() + ": " + error.getMessage(), "error_send_sms_code_error_while_pay_by_bind_card", 1, 0);
    }

    @Override
    protected void handlePayRequestFailure(NetError error) {
        // The base handling runs first; then the optional actionType 2 event is sent, and the pay
        // error event is logged in every case.
        super.handlePayRequestFailure(error);

        if (actionType == 2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", GlobalInfo.orderId);
            map.put("code", String.valueOf(error.getCode()));
            map.put("desc", error.getMessage());
            map.put("id", "a68b3f.skn5y1xc.0.0");
            AnalysisAgent.sendEvent(activity, "2101", 1, "p794lkbggwx1eazb6f", map);
        }

        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                error.getCode() + ": " + error.getMessage(), "error_pay_by_bind_card_error", 1, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume with a fixed page id, while onPause picks its id by flow.
        AnalysisAgent.onResume(getActivity(), "p794lkbggwx1eazb6f");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause id depends on whether this is the first payment by bound card, matching the
        // choice in resendSmsCode.
        if (firstPayByBindCard) {
            AnalysisAgent.onPause(getActivity(), "a68b3f.n13pihgc.0.0");
        } else {
            AnalysisAgent.onPause(getActivity(), "a68b3f.riyuz7l0.0.0");
        }
    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError error, String notifyToken, String nextFlow) {
        super.onPaymentRequestFailed(error, notifyToken, nextFlow);
        // Only reportable errors are logged, but the processing screen opens in every case.
        if (error.netError.isReportable()) {
            AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, error
                            .netError.getCode() + ": " + error.netError.getMessage(),
                    "error_check_pay_result_error_by_bind_card", 1, 0);
        }
        startPayResultProcessing(notifyToken, nextFlow);
    }

    @Override
    protected void onPaymentTimeout(String notifyToken, String nextFlow) {
        super.onPaymentTimeout(notifyToken, nextFlow);
        startPayResultProcessing(notifyToken, nextFlow);
    }

    /**
     * Passes the payment identifiers under the keys used here, with payType 5, and waits for a
     * result under request code 1001, which onOtherResult checks.
     */
    private void startPayResultProcessing(String notifyToken, String nextFlow) {
        Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_PAY_PROCESSING",
                PayResultProcessingActivity.class);
        intent.putExtra(NOTIFY_TOKEN_KEY, notifyToken);
        intent.putExtra("buyerId", phoneNumber);
        intent.putExtra("uss", bankCode);
        intent.putExtra(TOKEN_KEY, certNo);
        intent.putExtra(CT_KEY, cardId);
        intent.putExtra("uid", cardNumber);
        intent.putExtra("nextFlow", nextFlow);
        intent.putExtra("payType", 5);

        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK is handled here; other results only reach the base
        // handling.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing action reads as 1; for action 1 the state returned by the processing
            // screen is replayed through onPayResult with no bio, free-password info or nextFlow,
            // so a status of 10002 polls again with a null nextFlow.
            int action = data.getIntExtra("action", 1);
            if (action == 1) {
                GetPaymentStateRequest.GetPaymentStateBean stateBean = data.getParcelableExtra("paymentState");
                onPayResult(stateBean.payResultInfo, null, null, stateBean.ticket, null);
            }
        }
    }
}
