/*
 * Drives the SMS code step of binding a card on top of BaseSmsCodeFragment, whose send, pay and
 * polling requests it calls with values copied from the arguments in onCreate. resendSmsCode and
 * submitSmsCode both reuse those stored fields, with submit adding notifyToken and the typed code.
 * onPayResult first lets the base class handle the result, then branches on payStatusCode: 10000
 * finishes with RESULT_OK and may open the password set screen, 10001 reports a bind error, 10002
 * starts status polling, and any other code only shows a toast. The failure and timeout hooks
 * likewise call super first, then add an analytics event and, in some cases, a toast.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.request.RequestResult;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;

/**
 * 短信验证码页面.
 */
public class SmsCodeVerifyForBindCardFragment extends BaseSmsCodeFragment {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_CT = "ct";
    public static final String KEY_BIND_CARD_INFO = "bindCardInfo";
    public static final String KEY_NOTIFY_TOKEN = "notifyToken";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PROMOTION_CODE = "promotionCode";

    public static SmsCodeVerifyForBindCardFragment newInstance(Bundle args) {
        SmsCodeVerifyForBindCardFragment fragment = new SmsCodeVerifyForBindCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the activity finishes and none of the fields is set.
        if (bundle == null) {
            // 需要传递参数
            getActivity().finish();
            return;
        }
        // The "uid", "buyerId" and "uss" values land in cardNumber, phoneNumber and bankCode, are
        // passed on in that order, and are later written back under PaymentPasswordSetFragment's
        // uid, buyerId and uss keys.
        cardNumber = BundleUtils.getString(bundle, "uid");
        phoneNumber = BundleUtils.getString(bundle, "buyerId");
        bankCode = BundleUtils.getString(bundle, "uss");
        certNo = BundleUtils.getString(bundle, KEY_TOKEN);
        cardId = BundleUtils.getString(bundle, KEY_CT);
        maskedPhone = BundleUtils.getString(bundle, KEY_MOBILE);
        bindCardInfo = (BindCardInfo) bundle.getParcelable(KEY_BIND_CARD_INFO);
        notifyToken = BundleUtils.getString(bundle, KEY_NOTIFY_TOKEN);
        // Bundle.getString returns null when the key is absent, and riskToken receives the same
        // value.
        verifyToken =  bundle.getString(KEY_PROMOTION_CODE);
        riskToken = verifyToken;
    }

    @Override
    public void resendSmsCode() {
        requestSendSmsCode(cardNumber,phoneNumber,bankCode,certNo,cardId, bindCardInfo);
    }

    @Override
    public void submitSmsCode(String smsCode) {
        submitBindCard(cardNumber, phoneNumber, bankCode, certNo, cardId, notifyToken, smsCode);
    }

    private void submitBindCard(final String uid, final String buyerId, final String uss, final String cardIdentity,
                                final String cardId, final String token, String smsCode) {
        requestPayWithSmsCode(uid, buyerId, uss, cardIdentity, cardId, token, smsCode);
    }

    @Override
    protected void onPayResult(PayResultInfo payResult, BioRecommentInfo bioRecommend,
                               FreePwdRecommentInfo freePwdRecommend, String setPassword, String customerId) {
        // The base handling runs before this branch, so the branch only adds navigation, toasts
        // and analytics.
        super.onPayResult(payResult, bioRecommend, freePwdRecommend, setPassword,customerId);

        switch (payResult.payStatusCode){

            case 10000:
                // When setPassword is non-empty it is sent as the ticket to the password set
                // screen, which starts before this activity finishes; null or empty skips it.
                if (!TextUtils.isEmpty(setPassword)) {
                    // 需要设置密码
                    Intent intent = IntentUtils.createIntent(activity,
                            "com.fenvolin.payment.ACTION_SET_PASSWORD",PaymentPasswordSetActivity.class);
                    intent.putExtra(PaymentPasswordSetFragment.KEY_TICKET, setPassword);
                    intent.putExtra(PaymentPasswordSetFragment.KEY_UID, cardNumber);
                    intent.putExtra(PaymentPasswordSetFragment.KEY_BUYER_ID, phoneNumber);
                    intent.putExtra(PaymentPasswordSetFragment.KEY_USS, bankCode);
                    startActivity(intent);
                }
                // RESULT_OK is set whether or not the password screen was started.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;

            case 10001:
                ToastUtils.show(activity,R.string.pay_bind_card_error);
                AnalysisAgent.sendCustomEvent(activity,"p778sjwoqjy3gjip5f","payError","",null,payResult.errorCode+": "+payResult.errorDesc,"error_bind_card_error",1,0);
                break;

            case 10002:
                // Polling reuses notifyToken and the stored argument values; its failure and
                // timeout come back through onPaymentRequestFailed and onPaymentTimeout below.
                startPaymentStatePolling(notifyToken, customerId, cardNumber, phoneNumber, bankCode, certNo, cardId);
                break;
            default:
                // Any other status code shows the same toast as 10001 but sends no analytics
                // event.
                ToastUtils.show(activity,R.string.pay_bind_card_error);
        }
    }

    @Override
    protected void handleRequestFailure(NetError encryptedException) {
        super.handleRequestFailure(encryptedException);
        // Reported with the error's code and message, labelled as an SMS sending error during
        // binding.
        AnalysisAgent.sendCustomEvent(activity,"p778sjwoqjy3gjip5f","payError","",null,encryptedException.getCode()+": "+encryptedException.getMessage(),"error_send_sms_code_error_while_bind_card",1,0);

    }

    @Override
    protected void handlePayRequestFailure(NetError encryptedException) {
        super.handlePayRequestFailure(encryptedException);
        // Same report format, but labelled as a bind error for the pay request.
        AnalysisAgent.sendCustomEvent(activity,"p778sjwoqjy3gjip5f","payError","",null,encryptedException.getCode()+": "+encryptedException.getMessage(),"error_bind_card_error",1,0);

    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError error, String token, String customerId) {
        super.onPaymentRequestFailed(error, token, customerId);
        // Only server errors are reported; the toast is shown for every failure.
        if(error.detail.isServerError()) {
            AnalysisAgent.sendCustomEvent(activity,"p778sjwoqjy3gjip5f","payError","",null,error.detail.getErrorCode()+": "+ error.detail.getErrorMessage(),"error_check_bind_card_result_error",1,0);
        }
        ToastUtils.show(activity,R.string.pay_bind_card_error);
    }

    @Override
    protected void onPaymentTimeout(String token,String customerId) {
        super.onPaymentTimeout(token, customerId);
        ToastUtils.show(getActivity(),R.string.pay_bind_card_error);
        // The timeout event carries an empty detail string because no error is available.
        AnalysisAgent.sendCustomEvent(activity,"p778sjwoqjy3gjip5f","payError","",null,"","error_check_bind_card_time_out",1,0);
    }
}
