/*
 * Runs the pay-by-password step of a checkout: it shows the amount due, takes a password from a
 * custom on-screen keyboard and submits the encrypted text together with the session values read
 * from the fragment arguments. A response flows from handleSuccess into handlePayResult, which
 * branches on risk level, then into handlePayState, which branches on pay status code, and then
 * into handleRecommendation or showPayError. Each path either ends the flow through
 * finishWithResult with a WDPayResult code, shows a dialog or toast and clears the input for
 * another try, or starts another activity whose result comes back through onOtherResult. The
 * extraBuf field carries the success extra across those activity hops and across fragment
 * recreation. The onPayment* overrides at the end route base-class payment outcomes into the same
 * handlers.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.analysis.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.InputBankcardInfoActivity;
import com.fenvolin.payment.activity.PayResultProcessingActivity;
import com.fenvolin.payment.activity.PickBankCardActivity;
import com.fenvolin.payment.activity.SmsCodeVerifyActivity;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.utils.AnalyticsUtils;
import com.fenvolin.payment.utils.IntentUtils;
import com.fenvolin.payment.utils.ToastUtils;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.model.InitPayInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PayPasswordRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.view.KeyBoardView;
import com.fenvolin.payment.widget.PasswordInputEditText;

import java.util.HashMap;

/**
 * The host activity must be a BaseActivity, because onAttach casts to it and every dialog, loading
 * indicator and toast goes through that reference.
 */
public class PayByPasswordFragment extends BaseFragment {

    /**
     * These argument keys are read in onCreate; KEY_UID, KEY_USS, KEY_TOKEN and KEY_CT are also
     * reused as extra keys on the SMS verification intent.
     */
    public static final String KEY_PAY_TYPE_INFO = "pay_type_info";
    public static final String KEY_INIT_PAY_INFO = "init_pay_info";
    public static final String KEY_UID = "uid";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USS = "uss";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CT = "ct";
    public static final String KEY_PROMOTION_CODE = "promotion_code";
    public static final String KEY_USER_INFO = "user_info";
    /**
     * This is the saved-state key for extraBuf, so a success extra kept before launching a
     * follow-up activity survives recreation of the fragment.
     */
    private static final String KEY_PAY_RESULT_EXTRA_BUF = "key_pay_result_extra_buf";

    private TextView priceText;
    private PasswordInputEditText passwordInput;
    private TextView findPasswordText;
    private KeyBoardView keyBoardView;

    /**
     * The declared type BankCardTypeInfo is passed where startSmsCodeVerify expects a PayTypeInfo,
     * so it is a subtype; its bank fields seed the card model in the rebind intents.
     */
    private BankCardTypeInfo payTypeInfo;
    private InitPayInfo initPayInfo;
    private String uid;
    private String userId;
    private String uss;
    private String token;
    private String ct;
    private String promotionCode;
    private UserInfo userInfo;

    /**
     * This reference is set in onAttach and used instead of getActivity() in nearly every
     * callback.
     */
    private BaseActivity hostActivity;
    /**
     * This holds the one in-flight password request; payByPassword cancels it before issuing a new
     * one, and onDestroy cancels it too.
     */
    private RequestHandle payRequest;
    /**
     * These three dialogs are kept as fields so onDestroy can dismiss them; tryAgainDialog is also
     * dismissed when the user returns with RESULT_OK from picking a bank card.
     */
    private PromptDialog tryAgainDialog;
    private PromptDialog retryLaterDialog;
    private PromptDialog rebindDialog;
    /**
     * This stores the result extra of a successful payment while a fingerprint or free-password
     * follow-up runs; onOtherResult finishes with it when request code 902 or 903 returns.
     */
    private String extraBuf;

    /**
     * These request codes are local to this fragment, while 902 and 903 in onOtherResult come from
     * flows started through base-class helpers.
     */
    private static final int REQUEST_PICK_BANKCARD = 1001;
    private static final int REQUEST_PAY_PROCESSING = 1002;
    private static final int REQUEST_SMS_VERIFY = 1003;
    private static final int REQUEST_INPUT_BANKCARD = 1004;

    /**
     * The caller must fill args with the KEY_ constants above, because onCreate finishes the host
     * when the required ones are missing.
     */
    public static PayByPasswordFragment newInstance(Bundle args) {
        PayByPasswordFragment fragment = new PayByPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The unchecked cast throws ClassCastException if the fragment is attached to any activity
        // that is not a BaseActivity.
        this.hostActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments there is nothing to pay with, so the host activity is finished and
        // every field stays null.
        if (bundle == null) {
            LoggerFactory.getDefaultLogger().e("params error");
            hostActivity.finish();
        } else {
            payTypeInfo = bundle.getParcelable(KEY_PAY_TYPE_INFO);
            initPayInfo = bundle.getParcelable(KEY_INIT_PAY_INFO);
            uid = bundle.getString(KEY_UID);
            userId = bundle.getString(KEY_USER_ID);
            uss = bundle.getString(KEY_USS);
            token = bundle.getString(KEY_TOKEN);
            ct = bundle.getString(KEY_CT);
            promotionCode = bundle.getString(KEY_PROMOTION_CODE);
            userInfo = bundle.getParcelable(KEY_USER_INFO);

            // Only payTypeInfo, initPayInfo, uid, userId and uss are required; token, ct,
            // promotionCode and userInfo may be null, and later code checks userInfo before use.
            if (payTypeInfo == null || initPayInfo == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(userId)
                    || TextUtils.isEmpty(uss)) {
                LoggerFactory.getDefaultLogger().e("params error");
                hostActivity.finish();
            }

            // extraBuf is restored only when an earlier onSaveInstanceState wrote it, so a fresh
            // start leaves it null.
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PAY_RESULT_EXTRA_BUF)) {
                extraBuf = savedInstanceState.getString(KEY_PAY_RESULT_EXTRA_BUF);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pay_fragment_pay_by_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        priceText = view.findViewById(R.id.text_price);
        passwordInput = view.findViewById(R.id.edit_password_input);
        findPasswordText = view.findViewById(R.id.text_find_password);
        keyBoardView = view.findViewById(R.id.key_board_password);

        // The find-password link opens the bank card picker, which is the same target as the
        // forget-password button in the 1001 error dialog.
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPickBankcard();
            }
        });

        // The password field is the keyboard's click listener, so key presses from the custom
        // keyboard are typed straight into it.
        keyBoardView.setOnKeyBoardClickListener(passwordInput);

        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field only reopens the custom keyboard when it is hidden, so a
                // second tap does not call showKeyboard again.
                if (!keyBoardView.isKeyboardShowing()) {
                    keyBoardView.showKeyboard();
                }
            }
        });
        // Filling every digit triggers payment at once; the user has no separate confirm button to
        // press.
        passwordInput.setPasswordInputCompleteListener(
                new PasswordInputEditText.PasswordCompleteListener() {
                    @Override
                    public void onPasswordComplete(String strPass) {
                        keyBoardView.hideKeyboard();
                        // The plain strPass argument is ignored and the encrypted text from the
                        // field is sent instead, together with the promotion code taken from the
                        // arguments.
                        payByPassword(passwordInput.getEncryptText(), promotionCode);

                        // 埋点统计
                        AnalyticsUtils.trackEvent(hostActivity, "a68b3f.pay_pwd.finish_pwd.0", "输入密码支付页面-填完密码", "");
                    }

                    // An incomplete password needs no action, because payment only starts on
                    // completion.
                    @Override
                    public void onPasswordIncomplete() {
                    }
                });
        // The price is set here and not in onCreate because priceText exists only after the view
        // is bound above.
        showPrice();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written while extraBuf is null, which matches the containsKey check in
        // onCreate.
        if (outState != null && extraBuf != null) {
            outState.putString(KEY_PAY_RESULT_EXTRA_BUF, extraBuf);
        }
    }

    /**
     * The card's discounted price wins when present: with discountFinalPriceText set the label
     * shows it, and with it empty the label falls back to paymentInfo.finalPriceText; if either
     * info object is missing the label keeps its layout text.
     */
    private void showPrice() {
        if (payTypeInfo != null && initPayInfo != null && initPayInfo.paymentInfo != null) {
            if (!TextUtils.isEmpty(payTypeInfo.discountFinalPriceText)) {
                priceText.setText(payTypeInfo.discountFinalPriceText);
            } else {
                priceText.setText(initPayInfo.paymentInfo.finalPriceText);
            }
        }
    }

    /**
     * This submits one password payment and routes its response; it is also called again from the
     * selection dialog to resubmit without a promotion code.
     */
    public void payByPassword(final String encryptedPassword, final String promotionCode) {
        // Cancelling the previous request first keeps only one callback set live, so a quick
        // resubmit cannot deliver two results.
        if (payRequest != null) {
            payRequest.cancel();
        }

        // An empty password is only logged as an analytics error; the request is still sent.
        if (TextUtils.isEmpty(encryptedPassword)) {
            AnalysisAgent.sendCustomEvent(getActivity(), "p701ofxvelq6lice5n", "payError", "", null, "", "error_password_is_empty", 1, 0);
        }

        // The amount falls back to an empty string when payment info is missing instead of failing
        // before the request.
        String money = (initPayInfo == null || initPayInfo.paymentInfo == null) ? "" : initPayInfo.paymentInfo.money;
        // The callback below runs later, and both of its paths call hideLoading to undo the
        // showLoading at the end of this method.
        payRequest = payApi.requestPayWithPassword(uid, userId, uss, token, ct, money,
                encryptedPassword, promotionCode, payTypeInfo, new RequestCallbacks.RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((PayPasswordRequest.PayPasswordResult) result);
                    }

                    // This is a plain inner method, not an override; onSuccess casts the raw
                    // result to PayPasswordResult and passes it here.
                    public void handleSuccess(PayPasswordRequest.PayPasswordResult result) {
                        hostActivity.hideLoading();
                        // A failed status 10001 with error code 10100 or 10101 is handled as a
                        // selection prompt here and skips handlePayResult and the success
                        // analytics; every other response goes on to handlePayResult.
                        if (result.payResult != null && result.payResult.payStatusCode == 10001
                                && (result.payResult.errorCode == 10100
                                    || result.payResult.errorCode == 10101)) {
                            showSelectionError(result.payResult.errorCode, result.payResult.errorDesc);
                        } else {
                            handlePayResult(result, promotionCode);
                            // When payResult or riskInfo is null the tracker still gets values:
                            // risk level "0", status "P", and empty error fields.
                            AnalyticsUtils.trackEvent(hostActivity, "a68b3f.payment.request", "", "密码支付", "request", "payByPwd.do",
                                    "code", "0", "desc", "",
                                    "riskLevel", result.riskInfo != null ? String.valueOf(result.riskInfo.riskLevel) : "0",
                                    "payStatusCode", result.payResult != null ? result.payResult.getPayStatusCodeString() : "P",
                                    "payErrorCode", result.payResult != null ? String.valueOf(result.payResult.errorCode) : "",
                                    "payErrorDesc", result.payResult != null ? String.valueOf(result.payResult.errorDesc) : "");
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        // The failure is tracked first with the server error code and message, so
                        // it is logged even when handleErrorCode consumes it.
                        hostActivity.hideLoading();

                        AnalyticsUtils.trackEvent(hostActivity, "a68b3f.payment.request", "", "密码支付", "request", "payByPwd.do",
                                "code", String.valueOf(error.detail.getErrorCode()), "desc", error.detail.getErrorMessage(), "riskLevel", "",
                                "payStatusCode", "", "payErrorCode", "", "payErrorDesc", "");

                        // When handleErrorCode returns true the error is treated as handled
                        // elsewhere and nothing more is shown.
                        if (handleErrorCode(error.detail.getErrorCode())) {
                            return;
                        }

                        // The same two codes as in handleSuccess get the selection dialog when
                        // they arrive as a transport error, so both paths show the same prompt.
                        if (error.detail.getErrorCode() == 10100
                                || error.detail.getErrorCode() == 10101) {
                            showSelectionError(error.detail.getErrorCode(), error.detail.getErrorMessage());
                        } else {
                            ToastUtils.showErrorToast(hostActivity, error.detail);
                        }
                    }

                    // The first button clears the field and reopens the keyboard for a new
                    // password; the second resubmits the same encrypted password.
                    private void showSelectionError(final int errorCode, String errorDesc) {
                        hostActivity.showSelectionDialog(errorDesc, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();

                                clearPasswordInput();
                            }
                        }, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                // The retry passes null as the promotion code, so the second
                                // attempt is sent without the promotion the first one used.
                                payByPassword(encryptedPassword, null);
                            }
                        });
                    }
                });

        // Loading is shown after the request is issued; a failure reported synchronously inside
        // the call would hide it before it is shown.
        hostActivity.showLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps a late response from reaching callbacks that use hostActivity and the
        // views after the fragment is gone.
        if (payRequest != null) {
            payRequest.cancel();
        }

        // Dialogs still showing are dismissed here because a window left open on a destroyed host
        // leaks.
        if (retryLaterDialog != null && retryLaterDialog.isShowing()) {
            retryLaterDialog.dismiss();
        }
        if (tryAgainDialog != null && tryAgainDialog.isShowing()) {
            tryAgainDialog.dismiss();
        }
        if (retryLaterDialog != null && retryLaterDialog.isShowing()) {
            retryLaterDialog.dismiss();
        }

        if (rebindDialog != null && rebindDialog.isShowing()) {
            rebindDialog.dismiss();
        }
    }

    /**
     * Status 10001 is checked before risk level, so a failed payment never reaches SMS
     * verification even if riskInfo is present.
     */
    private void handlePayResult(PayPasswordRequest.PayPasswordResult result, String promotionCode) {
        if (result.payResult != null && result.payResult.payStatusCode == 10001) {
            showPayError(result.payResult.errorCode, result.payResult.errorDesc, result.payResult.extra, promotionCode);

            AnalysisAgent.sendCustomEvent(hostActivity, "p701ofxvelq6lice5n", "payError", "", null,
                    result.payResult.errorCode + ": " + result.payResult.errorDesc, "error_pay_by_password_error", 1, 0);
        } else if (result.riskInfo != null) {
            // Risk level 2 asks for SMS verification and 3 shows a blocking risk dialog; level 0,
            // any other level and a missing riskInfo all go straight to handlePayState.
            switch (result.riskInfo.riskLevel) {
                case 0:
                    handlePayState(result.payResult, null, null, null, promotionCode);
                    break;
                case 2:
                    // The SMS screen gets an empty notify token when the payment result is absent,
                    // rather than null.
                    String notifyToken = result.payResult != null ? result.payResult.notifyToken : "";
                    startSmsCodeVerify(payTypeInfo, result.riskInfo.telePhone, notifyToken, promotionCode);
                    break;
                case 3:
                    showRiskDialog(result.riskInfo.description);
                    AnalysisAgent.sendCustomEvent(hostActivity, "p701ofxvelq6lice5n", "payError", "", null,
                            result.riskInfo.description, "error_risk_manage_error_pay_by_password", 1, 0);
                    break;
                default:
                    handlePayState(result.payResult, null, null, null, promotionCode);
                    break;
            }
        } else {
            handlePayState(result.payResult, null, null, null, promotionCode);
        }
    }

    /**
     * The notifyToken parameter is passed to polling as a second token beside result.notifyToken,
     * and next is the promotion code used by the error dialogs.
     */
    public void handlePayState(PayResultInfo result, BioRecommentInfo bioRecomentInfo,
                               FreePwdRecommentInfo freeRecomentInfo, String notifyToken, String next) {
        // A missing result cannot be interpreted, so the flow ends with code 40001.
        if (result == null) {
            WDPayResult wdpayResult = new WDPayResult(hostActivity, 40001);
            finishWithResult(wdpayResult);
        } else {
            switch (result.payStatusCode) {
                // Success logs the order id and then asks handleRecommendation whether to offer a
                // quick-pay setup before finishing.
                case 10000:
                    HashMap<String, String> pramsMap = new HashMap<String, String>();
                    pramsMap.put("orderId", GlobalInfo.orderId);
                    pramsMap.put("id", "a68b3f.skn5y1xc.0.0");
                    AnalysisAgent.sendEvent(hostActivity, "2101", 1, "p701ofxvelq6lice5n", pramsMap);

                    handleRecommendation(result, bioRecomentInfo, freeRecomentInfo);
                    break;
                // A failure reported here is routed to the same showPayError table as in
                // handlePayResult and logged the same way.
                case 10001:
                    showPayError(result.errorCode, result.errorDesc, result.extra, next);

                    AnalysisAgent.sendCustomEvent(hostActivity, "p701ofxvelq6lice5n", "payError", "", null,
                            result.errorCode + ": " + result.errorDesc, "error_pay_by_password_error", 1, 0);
                    break;
                // A pending payment starts polling; the outcome returns through the onPayment*
                // overrides below.
                case 10002:
                    startPaymentStatePolling(result.notifyToken, notifyToken, uid, userId, uss, token, ct);
                    break;
                // Any other status code does nothing, so the fragment stays on screen with the
                // loading indicator already hidden.
                default:
                    break;
            }
        }
    }

    /**
     * Fingerprint setup takes priority over free-password setup; only when neither is offered does
     * the payment finish right away.
     */
    private void handleRecommendation(PayResultInfo result, BioRecommentInfo bioRecomentInfo,
                                      FreePwdRecommentInfo freeRecomentInfo) {
        //1.是否启用指纹
        if (bioRecomentInfo != null && bioRecomentInfo.recommendType == 1) {
            // The extra is saved before leaving, so the success result can still be returned when
            // the setup flow comes back as request 902 or 903.
            extraBuf = result.extra;
            startFingerprintQuickCheck(uid, uss, bioRecomentInfo);
        } else if (freeRecomentInfo != null && freeRecomentInfo.recommendStatus) {
            extraBuf = result.extra;
            startFreeQuickCheck(uid, uss, freeRecomentInfo);
        } else {
            // Without a recommendation the success extra is returned at once with code 10000.
            WDPayResult wdpayResult = new WDPayResult(hostActivity, 10000,
                    result.extra);
            finishWithResult(wdpayResult);
        }
    }

    /**
     * This maps a server error code to a user action: 996, 1004, 1999 and unknown codes all clear
     * the field and show a toast, while the remaining codes open dialogs or end the flow.
     */
    public void showPayError(int errorCode, String errorDesc, final String extra, final String promotionCode) {
        switch (errorCode) {
            case 996:
                clearPasswordInput();
                ToastUtils.showToast(hostActivity, errorDesc);
                break;
            // The prompt has one confirm button, which calls skipPayment.
            case 997:
                hostActivity.showPromptMessage(errorDesc, R.string.pay_confirm, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();

                        skipPayment();
                    }
                });
                break;
            // Cancel resets for another password attempt; the rebind button opens card entry with
            // action type 1008 and keeps the promotion code.
            case 998:
                rebindDialog = hostActivity.showSelectionDialog(errorDesc, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        onPaymentRetry();

                        // 埋点统计
                        AnalyticsUtils.trackEvent(hostActivity, "a68b3f.pay_pwd.cancel.0", "输入密码支付页面-更新银行卡信息引导弹窗－取消", null);
                    }
                }, R.string.pay_rebind_card, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        startInputBankcard(payTypeInfo, promotionCode);

                        // 埋点统计
                        AnalyticsUtils.trackEvent(hostActivity, "a68b3f.pay_pwd.re_bind.0", "输入密码支付页面-更新银行卡信息引导弹窗－重新绑卡", null);
                    }
                });
                break;
            // An empty description is replaced with a string resource so the prompt never shows a
            // blank message; confirming ends the flow with code 50001.
            case 999:
                if (TextUtils.isEmpty(errorDesc)) {
                    errorDesc = getString(R.string.pay_error_insufficient_cent);
                }
                hostActivity.showPromptMessage(errorDesc, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        WDPayResult wdpayResult = new WDPayResult(hostActivity,
                                50001);
                        finishWithResult(wdpayResult);
                    }
                });
                break;
            // The dialog is kept in tryAgainDialog so that a RESULT_OK from the card picker in
            // onOtherResult can dismiss it and clear the field.
            case 1001:
                HashMap<String, String> pramsMap = new HashMap<String, String>();
                pramsMap.put("orderId", GlobalInfo.orderId);
                pramsMap.put("code", String.valueOf(errorCode));
                pramsMap.put("desc", errorDesc);
                pramsMap.put("id", "a68b3f.skn5y1xc.0.0");
                AnalysisAgent.sendEvent(hostActivity, "2101", 1, "p701ofxvelq6lice5n", pramsMap);
                tryAgainDialog = hostActivity.showSelectionDialog(errorDesc, R.string.pay_try_again,new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.1oik8dfn.recall.0");
                        onPaymentRetry();
                    }
                }, R.string.pay_password_forget, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        startPickBankcard();
                    }
                });
                break;
            case 1002:
                showErrorDialog(errorDesc);
                break;
            // Retry later resets input, and change opens card entry with action type 1006 rather
            // than the 1008 used by the 998 case.
            case 1003:
                retryLaterDialog = hostActivity.showSelectionDialog(errorDesc,
                        R.string.pay_retry_later, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {

                                AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.o7yul3m4.recall.0");

                                dialog.dismiss();
                                onPaymentRetry();
                            }
                        },
                        R.string.pay_change_message, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {

                                AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.o7yul3m4.change.0");

                                dialog.dismiss();
                                startRebindBankcard(payTypeInfo, promotionCode);
                            }
                        });
                break;
            case 1004:
                clearPasswordInput();
                ToastUtils.showToast(hostActivity, errorDesc);
                break;
            // This case ends the flow immediately with code 30002 and passes the server extra
            // through.
            case 1005:
                finishWithResult(new WDPayResult(hostActivity, 30002, extra));
                break;
            case 1999:
                clearPasswordInput();
                ToastUtils.showToast(hostActivity, errorDesc);
                break;
            default:
                clearPasswordInput();
                ToastUtils.showToast(hostActivity, errorDesc);
                break;
        }
    }

    @Override
    protected void onPaymentRetry() {
        super.onPaymentRetry();

        clearPasswordInput();
    }

    /**
     * Clearing and reopening the keyboard go together, so every reset leaves the user ready to
     * type straight away.
     */
    private void clearPasswordInput() {
        passwordInput.clearPassword();
        keyBoardView.showKeyboard();
    }

    /**
     * The extras mix the KEY_ constants with literal keys such as buyerId and mobile; userName is
     * sent as null when userInfo is missing.
     */
    private void startSmsCodeVerify(PayTypeInfo payTypeInfo, String phoneNum, String notifyToken,
                                    String promotionCode) {
        Intent intent = IntentUtils.buildIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_BY_SMS_CODE", SmsCodeVerifyActivity.class);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_CT, ct);
        intent.putExtra(KEY_UID, uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra(KEY_USS, uss);
        intent.putExtra("promotionCode", promotionCode);
        intent.putExtra("payTypeInfo", payTypeInfo);
        intent.putExtra("mobile", phoneNum);
        intent.putExtra("userName", userInfo != null ? userInfo.name : null);
        intent.putExtra("notifyToken", notifyToken);
        // Action type 5 is the only value this fragment sends to the SMS screen; a cancel result
        // is handled in onOtherResult.
        intent.putExtra("actionType", 5);
        startActivityForResult(intent, REQUEST_SMS_VERIFY);
    }

    /**
     * payTypeInfo must not be null, because its bank fields are read without a check; onCreate
     * finishes the host when it is missing.
     */
    private void startInputBankcard(BankCardTypeInfo payTypeInfo, String promotionCode) {
        Intent intent = IntentUtils.buildIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        // The card model is seeded from the current card and asks for both CVV and expiry date to
        // be entered again.
        CardBinInfoModel cardBinInfoModel = new CardBinInfoModel();
        cardBinInfoModel.cardType = payTypeInfo.dbcr;
        cardBinInfoModel.cardTypeName = payTypeInfo.dbcrDesc;
        cardBinInfoModel.bankCode = payTypeInfo.bankNo;
        cardBinInfoModel.bankName = payTypeInfo.bankName;
        cardBinInfoModel.needCvv = true;
        cardBinInfoModel.needDate = true;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);
        intent.putExtra("bankcardInfo", cardBinInfoModel);
        intent.putExtra("payTypeInfo", payTypeInfo);
        // This method and startRebindBankcard build the same intent and differ only in this action
        // type, 1008 here and 1006 there.
        intent.putExtra("actionType",
                1008);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("is_password", true);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotionCode", promotionCode);
        }
        startActivityForResult(intent, REQUEST_INPUT_BANKCARD);
    }

    /**
     * This method shares REQUEST_INPUT_BANKCARD with startInputBankcard, and onOtherResult has no
     * case for that code, so its result is left to the base class.
     */
    private void startRebindBankcard(BankCardTypeInfo payTypeInfo, String promotionCode) {
        Intent intent = IntentUtils.buildIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        CardBinInfoModel cardBinInfoModel = new CardBinInfoModel();
        cardBinInfoModel.cardType = payTypeInfo.dbcr;
        cardBinInfoModel.cardTypeName = payTypeInfo.dbcrDesc;
        cardBinInfoModel.bankCode = payTypeInfo.bankNo;
        cardBinInfoModel.bankName = payTypeInfo.bankName;
        cardBinInfoModel.needCvv = true;
        cardBinInfoModel.needDate = true;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);
        intent.putExtra("bankcardInfo", cardBinInfoModel);
        intent.putExtra("payTypeInfo", payTypeInfo);
        intent.putExtra("actionType", 1006);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("is_password", true);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotionCode", promotionCode);
        }
        startActivityForResult(intent, REQUEST_INPUT_BANKCARD);
    }

    /**
     * Only the three identity values are passed, with no payment or promotion data.
     */
    public void startPickBankcard() {
        Intent intent = IntentUtils.buildIntent(hostActivity, "com.fenvolin.payment.ACTION_PICK_BANKCARD", PickBankCardActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        startActivityForResult(intent, REQUEST_PICK_BANKCARD);
    }

    /**
     * Pay type 3 is fixed here, and the processing screen's result returns as
     * REQUEST_PAY_PROCESSING.
     */
    private void startPayProcessing(String notifyToken, String nextFlow) {
        Intent intent = IntentUtils.buildIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_PROCESSING", PayResultProcessingActivity.class);
        intent.putExtra("notifyToken", notifyToken);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("nextFlow", nextFlow);
        intent.putExtra("payType",
                3);

        startActivityForResult(intent, REQUEST_PAY_PROCESSING);
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 902 and 903 both finish with success code 10000 and the extraBuf saved in
            // handleRecommendation.
            case 902:
            case 903:
                finishWithResult(new WDPayResult(hostActivity, 10000, extraBuf));
                break;
            // A RESULT_OK from the picker only matters while tryAgainDialog exists; any other
            // result leaves the screen as it is.
            case REQUEST_PICK_BANKCARD:
                if (resultCode == Activity.RESULT_OK && tryAgainDialog != null) {
                    tryAgainDialog.dismiss();
                    clearPasswordInput();
                }

                break;
            case REQUEST_PAY_PROCESSING:
                // A missing action extra counts as 1, so an OK result without it is still read as
                // a payment state.
                if (resultCode == Activity.RESULT_OK && data.getIntExtra("action", 1) == 1) {
                    GetPaymentStateRequest.GetPaymentStateBean bean = data.getParcelableExtra("paymentState");
                    if (bean != null) {
                        // A ticket on a successful state also starts the set-password activity,
                        // and the state is then still passed to handlePayState.
                        if (!TextUtils.isEmpty(bean.ticket) && bean.payResultInfo.payStatusCode == 10000) {
                            startSetPasswordActivity(bean.ticket, uid, userId, uss);
                        }
                        handlePayState(bean.payResultInfo, bean.bioRecommentInfo, bean.freePwdRecommentInfo, null, null);
                    }
                }
                break;
            case REQUEST_SMS_VERIFY:
                // Cancelling SMS verification only resets the field; a successful result gets no
                // handling here.
                if (resultCode == Activity.RESULT_CANCELED) {//取消了短信验证需要重置所有信息
                    clearPasswordInput();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError error, String notifyToken, String nextFlow) {
        super.onPaymentRequestFailed(error, notifyToken, nextFlow);

        ToastUtils.showErrorToast(hostActivity, error.detail);
        startPayProcessing(notifyToken, nextFlow);
    }


    @Override
    protected void onPaymentRejected(GetPaymentStateRequest.GetPaymentStateBean result) {
        super.onPaymentRejected(result);

        showPayError(result.payResultInfo.errorCode, result.payResultInfo.errorDesc, result.payResultInfo.extra,
                null);

        AnalysisAgent.sendCustomEvent(hostActivity, "p701ofxvelq6lice5n", "payError", "", null,
                result.payResultInfo.errorCode + ": " + result.payResultInfo.errorDesc, "error_pay_by_password_error", 1, 0);
    }

    @Override
    protected void onPaymentTimeout(String notifyToken, String nextFlow) {
        super.onPaymentTimeout(notifyToken, nextFlow);

        startPayProcessing(notifyToken, nextFlow);
    }

    @Override
    protected void onPaymentSuccess(GetPaymentStateRequest.GetPaymentStateBean bean) {
        super.onPaymentSuccess(bean);
        handleRecommendation(bean.payResultInfo, bean.bioRecommentInfo, bean.freePwdRecommentInfo);
    }
}
