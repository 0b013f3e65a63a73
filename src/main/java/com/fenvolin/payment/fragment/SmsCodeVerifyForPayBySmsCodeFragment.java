/*
 * Runs the SMS-code step of a pay-by-SMS-code flow on top of BaseSmsCodeFragment. It reads card,
 * phone and token values from its arguments and hands them to the base class's resend and pay
 * requests, then reacts to the outcomes the base class reports back through the overridden
 * callbacks. A pay result is dispatched by status code into one of four paths: a follow-up screen,
 * polling, an error mapping, or a finish with a WDPayResult. Results of the screens it starts
 * return through onOtherResult, and payResultExtra carries a deferred result across a follow-up
 * check and across recreation.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.InputBankcardInfoActivity;
import com.fenvolin.payment.activity.PayResultProcessingActivity;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.RequestFailure;

public class SmsCodeVerifyForPayBySmsCodeFragment extends BaseSmsCodeFragment {

    /**
     * 交易token
     */
    public static final String KEY_TOKEN = "token";

    public static final String KEY_CT = "ct";

    /**
     * 支付渠道信息
     */
    public static final String KEY_PAY_TYPE_INFO = "payTypeInfo";

    public static final String KEY_NOTIFY_TOKEN = "notifyToken";

    /**
     * 手机号
     */
    public static final String KEY_MOBILE = "mobile";

    /**
     * 用户真实名字
     */
    public static final String KEY_USER_NAME = "userName";

    public static final String KEY_PROMOTION_CODE = "promotionCode";

    /**
     * Saved-state key for payResultExtra; it is written only when the value is non-null, which is
     * why onCreate checks containsKey before reading.
     */
    private static final String KEY_PAY_RESULT_EXTRA = "key_pay_result_extra";

    /**
     * Shared by both bank-card screens (action types 1006 and 1008), so onOtherResult cannot tell
     * them apart and handles their results identically.
     */
    private static final int REQUEST_CODE_BANKCARD_INFO = 101;

    /**
     * Not used by the SMS requests; it is only forwarded to the bank-card screens under
     * KEY_USER_NAME.
     */
    private String userName;

    /**
     * Read from the arguments without a null check; resendSmsCode and both bank-card methods
     * dereference it, so callers are expected to supply KEY_PAY_TYPE_INFO.
     */
    private BankCardTypeInfo bankCardTypeInfo;

    /**
     * Holds the extra of a 10000 result while a fingerprint or free-password check runs, so the
     * finish sent on return (request codes 902 or 903) can still report it.
     */
    private String payResultExtra;

    /**
     * Only the 998 selection dialog is kept here; the other dialogs are shown without keeping a
     * reference.
     */
    private PromptDialog promptDialog;

    /**
     * Initialize Fragment with generated bundle.
     * 
     * @param bundle:提供生成Fragment需要的支付信息
     */
    public static SmsCodeVerifyForPayBySmsCodeFragment newInstance(Bundle bundle) {
        // The arguments Bundle is this fragment's only input; onCreate copies every value it needs
        // out of it.
        SmsCodeVerifyForPayBySmsCodeFragment fragment = new SmsCodeVerifyForPayBySmsCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Keys are mapped as they stand: "uid" to cardNumber, "buyerId" to phoneNumber and
            // "uss" to bankCode; the same keys are written back when launching other screens.
            cardNumber = BundleUtils.getString(arguments, "uid");
            phoneNumber = BundleUtils.getString(arguments, "buyerId");
            bankCode = BundleUtils.getString(arguments, "uss");

            certNo = BundleUtils.getString(arguments, KEY_TOKEN);
            cardId = BundleUtils.getString(arguments, KEY_CT);
            maskedPhone = BundleUtils.getString(arguments, KEY_MOBILE);
            userName = BundleUtils.getString(arguments, KEY_USER_NAME);
            bankCardTypeInfo = arguments.getParcelable(KEY_PAY_TYPE_INFO);
            notifyToken = BundleUtils.getString(arguments, KEY_NOTIFY_TOKEN);
            // The promotion code fills both verifyToken and riskToken; riskToken is the copy
            // forwarded to the bank-card screens.
            verifyToken = arguments.getString(KEY_PROMOTION_CODE);
            riskToken = verifyToken;

            // Restored only after recreation, so a fragment rebuilt while a quick check is open
            // can still finish with the earlier extra.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PAY_RESULT_EXTRA)) {
                payResultExtra = savedInstanceState.getString(KEY_PAY_RESULT_EXTRA);
            }
        } else {
            // Without arguments there is nothing to pay with, so the host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && payResultExtra != null) {
            outState.putString(KEY_PAY_RESULT_EXTRA, payResultExtra);
        }
    }

    @Override
    public void resendSmsCode() {
        // 重发验证码
        requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, bankCardTypeInfo.bankCardId);
    }

    @Override
    public void submitSmsCode(String smsCode) {
        // The notifyToken from the arguments is sent along with the typed code; trackNextStep runs
        // right after the request is issued, not after its result.
        requestPayWithSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, notifyToken, smsCode);
        trackNextStep();
    }

    @Override
    protected void onPayResult(PayResultInfo payResultInfo, BioRecommentInfo bioRecommentInfo,
            FreePwdRecommentInfo freePwdRecommentInfo, String paymentTicket, String nextFlow) {
        // The base class handles the result first; this override then decides the next screen.
        super.onPayResult(payResultInfo, bioRecommentInfo, freePwdRecommentInfo, paymentTicket, nextFlow);

        // For 10000 the branches are checked in order: a type-1 fingerprint recommendation wins,
        // then a non-empty paymentTicket, then a free-password recommendation, else an immediate
        // finish. For example, a ticket "T" together with recommendType 1 starts only the
        // fingerprint check and ignores the ticket.
        switch (payResultInfo.payStatusCode) {
            case 10000:
                if (bioRecommentInfo != null && bioRecommentInfo.recommendType == 1) {// 指纹快捷开通
                    // The finish is deferred until the check returns, so the extra is stored now.
                    payResultExtra = payResultInfo.extra;
                    startFingerprintQuickCheck(cardNumber, bankCode, bioRecommentInfo);
                } else if (!TextUtils.isEmpty(paymentTicket)) {// 设置交易密码
                    Intent intent = IntentUtils.createIntent(activity,
                            "com.fenvolin.payment.ACTION_SET_PASSWORD", PaymentPasswordSetActivity.class);
                    intent.putExtra("ticket", paymentTicket);
                    intent.putExtra("uid", cardNumber);
                    intent.putExtra("buyerId", phoneNumber);
                    intent.putExtra("uss", bankCode);
                    intent.putExtra("payByBindCard", true);
                    startActivity(intent);

                    // The flow reports 10000 at once instead of waiting for the password screen to
                    // return a result.
                    finishWithResult(new WDPayResult(activity, 10000, payResultInfo.extra));
                } else if (freePwdRecommentInfo != null && freePwdRecommentInfo.recommendStatus) {// 免密快捷开通
                    payResultExtra = payResultInfo.extra;
                    startFreeQuickCheck(cardNumber, bankCode, freePwdRecommentInfo);
                } else {
                    finishWithResult(new WDPayResult(activity, 10000, payResultInfo.extra));
                }
                break;
            case 10001:
                // The error is handled first, then a custom event is logged with a label of the
                // form "code: desc", for example "1004: wrong code".
                onPayError(payResultInfo.errorCode, payResultInfo.errorDesc, payResultInfo.extra);
                AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, payResultInfo.errorCode + ": "
                        + payResultInfo.errorDesc, "error_pay_by_sms_code_error", 1, 0);
                break;
            case 10002:
                // Polling reuses the notifyToken from the arguments and the nextFlow given with
                // this result; its failure and timeout are handled in the overrides below.
                startPaymentStatePolling(notifyToken, nextFlow, cardNumber, phoneNumber, bankCode, certNo, cardId);
                break;
            default:// 未知支付状态
                // Only a toast is shown; the fragment stays open and no result is sent.
                ToastUtils.showToast(activity, R.string.pay_status_unknown);
                break;
        }
    }

    @Override
    public void onPayError(int errorCode, String errorDesc, String extra) {
        // 996 and 1004 only toast and keep the user on this page. 998 and 1003 offer a choice of
        // two actions. 999, 997 and 1999 act once their prompt is dismissed. 1002 defers to the
        // base cancel dialog. 1005 and any other code finish at once.
        switch (errorCode) {
            case 996:
                ToastUtils.showToast(activity, errorDesc);
                break;
            case 998:
                // The cancel button only dismisses the dialog and logs an event; the second button
                // opens the rebind screen.
                promptDialog = activity.showSelectionDialog(errorDesc, R.string.pay_cancel,
                        new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                AnalyticsUtils.sendEvent(activity, "a68b3f.sms.cancel.0",
                                        "短信验证码页面-更新银行卡信息引导弹窗－取消",
                                        null);
                            }
                        }, R.string.pay_rebind_card, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                openRebindBankcard();
                                AnalyticsUtils.sendEvent(activity, "a68b3f.sms.re_bind.0",
                                        "短信验证码页面-更新银行卡信息引导弹窗－重新绑卡",
                                        null);
                            }
                        });
                break;
            case 1003:
                // Trying again just dismisses the dialog so another code can be entered; the other
                // button opens the card-info update screen.
                activity.showSelectionDialog(errorDesc, R.string.pay_try_again, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }, R.string.pay_change_message, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        // 跳转去更改银行卡信息
                        openUpdateBankcardInfo();
                    }
                });
                break;
            case 999:
                // An empty description falls back to a string resource; confirming finishes with
                // code 50001 and no extra.
                errorDesc = (!TextUtils.isEmpty(errorDesc)) ? errorDesc : getString(R.string.pay_error_insufficient_cent);
                activity.showPromptMessage(errorDesc, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        finishWithResult(new WDPayResult(SmsCodeVerifyForPayBySmsCodeFragment.this.activity,
                                50001));
                    }
                });
                break;
            case 1002:
                showCancelDialog(errorDesc);
                break;
            case 1004:
                // Falls back to a default verification-error string when the description is empty.
                ToastUtils.showToast(getActivity(),
                        !TextUtils.isEmpty(errorDesc) ? errorDesc : getString(R.string.pay_sms_code_verify_error));
                break;
            case 997:
                activity.showPromptMessage(errorDesc, R.string.pay_confirm, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        // Confirming hands over to the base class's skipPayment.
                        skipPayment();
                    }
                });
                break;
            case 1005:
                // Finishes without a prompt and passes the server's extra through under code
                // 30002.
                finishWithResult(new WDPayResult(activity, 30002, extra));
                break;
            case 1999:
            	// The description is copied to a final local for the listener; unlike the default
            	// case, the result carries a null extra.
            	final String detail = errorDesc;
            	activity.showPromptMessage(errorDesc, 0, new PromptDialog.DialogClickListener() {
        			@Override
        			public void onClick(PromptDialog dialog) {
        				dialog.dismiss();
        				finishWithResult(new WDPayResult(activity, 40001, String.valueOf(errorCode), detail, null));
        			}
        		});
            	break;
            default:
                // The error code is sent as text, so an errorCode of 1234 becomes "1234" alongside
                // the description and extra.
                finishWithResult(new WDPayResult(activity, 40001, String.valueOf(errorCode),
                        errorDesc, extra));
                break;
        }
    }

    /**
     * 跳转到更改银行卡信息界面
     */
    public void openUpdateBankcardInfo() {
        // Builds the same intent as openRebindBankcard except that actionType is 1006 here and
        // 1008 there.
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO",
                InputBankcardInfoActivity.class);
        intent.putExtra("uid",cardNumber);
        intent.putExtra("buyerId",phoneNumber);
        intent.putExtra("uss",bankCode);

        // Card details are copied from the payment type info, and both CVV and expiry date are
        // always requested.
        CardBinInfoModel cbi = new CardBinInfoModel();
        cbi.cardType = bankCardTypeInfo.dbcr;
        cbi.cardTypeName = bankCardTypeInfo.dbcrDesc;
        cbi.bankCode = bankCardTypeInfo.bankNo;
        cbi.bankName = bankCardTypeInfo.bankName;
        cbi.needCvv = true;
        cbi.needDate = true;

        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra("bankcardInfo", cbi);
        intent.putExtra(KEY_PAY_TYPE_INFO, bankCardTypeInfo);
        intent.putExtra("actionType", 1006);
        intent.putExtra(KEY_TOKEN,certNo);
        intent.putExtra(KEY_CT,cardId);
        // The promotion code is forwarded only when present, so the target screen sees no key
        // rather than an empty value.
        if (!TextUtils.isEmpty(riskToken)) {
            intent.putExtra(KEY_PROMOTION_CODE,riskToken);
        }
        startActivityForResult(intent, REQUEST_CODE_BANKCARD_INFO);
    }

    /**
     * 重新绑定银行卡
     */
    public void openRebindBankcard() {
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO",
                InputBankcardInfoActivity.class);
        intent.putExtra("uid",cardNumber);
        intent.putExtra("buyerId",phoneNumber);
        intent.putExtra("uss",bankCode);

        CardBinInfoModel cbi = new CardBinInfoModel();
        cbi.cardType = bankCardTypeInfo.dbcr;
        cbi.cardTypeName = bankCardTypeInfo.dbcrDesc;
        cbi.bankCode = bankCardTypeInfo.bankNo;
        cbi.bankName = bankCardTypeInfo.bankName;
        cbi.needCvv = true;
        cbi.needDate = true;

        intent.putExtra(KEY_USER_NAME, userName);
        intent.putExtra("bankcardInfo", cbi);
        intent.putExtra(KEY_PAY_TYPE_INFO, bankCardTypeInfo);
        // Only this action type separates the rebind screen from the update screen.
        intent.putExtra("actionType", 1008);
        intent.putExtra(KEY_TOKEN,certNo);
        intent.putExtra(KEY_CT,cardId);
        if (!TextUtils.isEmpty(riskToken)) {
            intent.putExtra(KEY_PROMOTION_CODE,riskToken);
        }
        startActivityForResult(intent, REQUEST_CODE_BANKCARD_INFO);
    }

    @Override
    protected void handleRequestFailure(NetError error) {
        // The base class handles the failure first; the event label marks it as an SMS-send
        // failure, distinct from the pay-request failure logged below.
        super.handleRequestFailure(error);
        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, error.getCode() + ": "
                + error.getMessage(), "error_send_sms_code_error_while_pay_by_sms_code", 1, 0);
    }

    @Override
    protected void handlePayRequestFailure(NetError verifyInfo) {
        super.handlePayRequestFailure(verifyInfo);
        // Logged under the same label as a 10001 pay result, so both kinds of pay failure are
        // counted together.
        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null,
                verifyInfo.getCode() + ": " + verifyInfo.getMessage(), "error_pay_by_sms_code_error", 1, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume is reported under the page id used by this fragment's error events.
        AnalysisAgent.onResume(getActivity(), "p794lkbggwx1eazb6f");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause event is sent only when the base-class actionType equals 5, and under a
        // different page id from the one used in onResume.
        if (5 == actionType) {
            AnalysisAgent.onPause(getActivity(), "a68b3f.j0betgmx.0.0");
        }
    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError requestError, String notifyToken, String nextFlow) {
        super.onPaymentRequestFailed(requestError, notifyToken, nextFlow);

        // Only fatal errors are logged, but every failure still moves on to the processing screen.
        if (requestError.error.isFatal()) {
            AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, requestError.error.getCode() + ": "
                    + requestError.error.getMessage(), "error_check_pay_result_error_by_sms_code", 1, 0);
        }
        startPayResultProcessing(notifyToken, nextFlow);
    }

    
    @Override
    protected void onPaymentTimeout(String notifyToken, String nextFlow) {
    	super.onPaymentTimeout(notifyToken, nextFlow);
    	
        // A timeout leaves the outcome open, so it is resolved on the processing screen too.
        startPayResultProcessing(notifyToken, nextFlow);
	}

    /**
     * 前往支付结果处理页面
     * 
     * @param token
     * @param nextFlow
     */
    private void startPayResultProcessing(String token,String nextFlow) {
        // Forwards the same argument values plus nextFlow and payType 4; request code 1001 is the
        // one onOtherResult matches to read the polled state.
        Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_PAY_PROCESSING",
                PayResultProcessingActivity.class);
        intent.putExtra(KEY_NOTIFY_TOKEN, token);
        intent.putExtra("buyerId",phoneNumber);
        intent.putExtra("uss",bankCode);
        intent.putExtra(KEY_TOKEN,certNo);
        intent.putExtra(KEY_CT,cardId);
        intent.putExtra("uid",cardNumber);
        intent.putExtra("nextFlow",nextFlow);
        intent.putExtra("payType",4);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        // A 10002 result from either bank-card screen is passed up to the host activity, which
        // then closes; other result codes leave this page open.
        if (requestCode == REQUEST_CODE_BANKCARD_INFO) {
            if (resultCode == 10002) {
                activity.setResult(10002);
                activity.finish();
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing "action" extra defaults to 1, so the polled state is processed unless
                // the screen sets another action.
                int action = data.getIntExtra("action", 1);
                if (action == 1) {
                    GetPaymentStateRequest.GetPaymentStateBean stateBean = data
                            .getParcelableExtra("paymentState");
                    // Re-enters onPayResult with the polled state and a null nextFlow; if the
                    // status is 10002 again, polling restarts with that null nextFlow.
                    onPayResult(stateBean.payResultInfo, stateBean.bioRecommentInfo, stateBean.freePwdRecommentInfo,
                            stateBean.ticket, null);
                }
            }
        } else if (requestCode == 902
                || requestCode == 903) {
            // 快捷免密支付开通和指纹校验返回结果码
            finishWithResult(new WDPayResult(activity, 10000, payResultExtra));
        }
    }
}
