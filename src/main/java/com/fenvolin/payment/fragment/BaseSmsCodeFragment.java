/*
 * Base screen for entering an SMS verification code, shared by the subclasses that createFragment
 * picks by action type. onCreate reads the action type from the arguments, and onCreateView binds
 * the tips text, code field, send button and Next button. onViewCreated wires the buttons, enables
 * Next only once six or more characters are typed, and starts a 60-second resend countdown.
 * Subclasses implement resendSmsCode and submitSmsCode and can call the two requestSendSmsCode
 * overloads and requestPayWithSmsCode, which store their request handles so onDestroy can cancel
 * them along with the timer. riskToken, notifyToken and invalidSmsCode are state shared by click
 * handlers, request callbacks and the payment-state hooks.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.util.ViewClickListener;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.net.error.NetError;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PayWithSmsCodeRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.request.SendSmsCodeRequest;

/**
 * Holds the state of one verification session. This class never assigns the card, phone, bank and
 * cert fields; they are protected so subclasses can set them before building requests.
 */
public abstract class BaseSmsCodeFragment extends BaseFragment {

    protected static final int REQUEST_SMS_CODE = 1001;

    /**
     * Argument key whose int value selects the subclass in createFragment and sets actionType in
     * onCreate. Bundle.getInt returns 0 when the key is missing.
     */
    public static final String KEY_ACTION_TYPE = "actionType";

    /**
     * 绑卡
     */
    public static final int ACTION_BIND_CARD = 1;
    /**
     * 绑卡支付
     */
    public static final int ACTION_PAY_BY_BIND_CARD = 2;
    /**
     * 修改卡信息
     */
    public static final int ACTION_PAY_BY_BIND_CARD_EDIT = 3;
    /**
     * 验证卡信息
     */
    public static final int ACTION_CHECK_CARD_INFO = 4;
    /**
     * 短信支付
     */
    public static final int ACTION_PAY_BY_SMS = 5;
    /**
     * 风控验证
     */
    public static final int ACTION_RISK_VERIFY = 6;

    /**
     * 检查用户权限
     */
    public static final int ACTION_CHECK_USER_PERMISSION = 7;


    /**
     * 用户id
     */
    public static final String KEY_UID = "uid";
    /**
     * 买家id
     */
    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";

    public static final int ACTION_TYPE_DEFAULT = 1;

    /**
     * Intent extra key for the int passed to finishWithActionResult; showCancelDialog sends 1 with
     * RESULT_OK.
     */
    public static final String KEY_ACTION_RESULT = "action_result";

    /**
     * Set from the arguments in onCreate. It stays 0 when there are no arguments, and
     * getActionTypeName maps 0 to an empty name.
     */
    protected int actionType;

    /**
     * Formatted into the tips text in onViewCreated, so a subclass must set it before the view is
     * created.
     */
    protected String maskedPhone;

    protected TextView tipsView;
    protected EditText smsCodeInput;
    protected Button sendSmsCodeButton;
    protected Button nextStepButton;
    /**
     * The running resend timer. startCountDown replaces it, onFinish clears it to null, and
     * onDestroy cancels it.
     */
    protected CountDownTimer countDownTimer;

    protected String cardNumber;
    protected String phoneNumber;
    protected String bankCode;
    protected String certNo;

    protected String cardId;

    protected BindCardInfo bindCardInfo;

    /**
     * Read only when Next submits a code, where it is copied into riskToken.
     */
    protected String verifyToken;
    /**
     * Updated from each send-code response that passes the 10100/10101 check in
     * handleSendSmsResponse.
     */
    protected String notifyToken;
    /**
     * Sent with every send-code and pay request. It is cleared to null when the user confirms a
     * retry and replaced by verifyToken after each submit.
     */
    protected String riskToken;
    /**
     * Kept so onDestroy can cancel an in-flight send. Each new send overwrites this handle without
     * cancelling the previous request.
     */
    protected RequestHandle sendSmsCodeRequest;
    protected RequestHandle payRequest;

    private boolean countingDown;

    /**
     * Becomes true when a pay response or rejected payment has payStatusCode 10001 with errorCode
     * 1004. While it is set, Next shows a toast instead of submitting. Tapping the send button
     * clears it.
     */
    protected boolean invalidSmsCode;

    /**
     * Maps the action type in the bundle to a concrete subclass and gives it the same bundle as
     * arguments. Types 2 and 3 share one subclass, as do types 5 and 6. A missing or unknown type
     * returns null, so callers must check. The bundle itself must not be null.
     */
    public static BaseSmsCodeFragment createFragment(Bundle bundle){
        BaseSmsCodeFragment fragment = null;
        switch (bundle.getInt(KEY_ACTION_TYPE)){
            case ACTION_BIND_CARD:
                fragment = new SmsCodeVerifyForBindCardFragment();
                break;
            case ACTION_PAY_BY_BIND_CARD:
                fragment = new SmsCodeVerifyForPayByBindCardFragment();
                break;
            case ACTION_PAY_BY_BIND_CARD_EDIT:
                fragment = new SmsCodeVerifyForPayByBindCardFragment();
                break;
            case ACTION_CHECK_CARD_INFO:
                fragment = new SmsCodeVerifyForCheckCardInfoFragment();
                break;
            case ACTION_PAY_BY_SMS:
                fragment = new SmsCodeVerifyForPayBySmsCodeFragment();
                break;
            case ACTION_RISK_VERIFY:
                fragment = new SmsCodeVerifyForPayBySmsCodeFragment();
                break;
            case ACTION_CHECK_USER_PERMISSION:
                fragment = new SmsCodeVerifyForCheckUserPermission();
                break;
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Label sent in the analytics events. Type 7 and any unknown type fall through to the empty
     * string.
     */
    protected String getActionTypeName() {
        String actionName = "";
        switch (actionType) {
            case ACTION_BIND_CARD:
                actionName = "绑卡";
                break;
            case ACTION_PAY_BY_BIND_CARD:
                actionName = "绑卡支付";
                break;
            case ACTION_PAY_BY_BIND_CARD_EDIT:
                actionName = "修改卡信息";
                break;
            case ACTION_CHECK_CARD_INFO:
                actionName = "验证卡信息";
                break;
            case ACTION_PAY_BY_SMS:
                actionName = "短信支付";
                break;
            case ACTION_RISK_VERIFY:
                actionName = "风控验证";
                break;
        }
        return actionName;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, actionType keeps its default 0.
        Bundle args = getArguments();
        if (args != null){
            actionType = args.getInt(KEY_ACTION_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The four views bound here are used by every handler set up in onViewCreated, so those
        // handlers rely on this running first.
        View rootView = inflater.inflate(R.layout.pay_fragment_sms_code_verify, container, false);
        tipsView = rootView.findViewById(R.id.text_send_sms_code_tips);
        smsCodeInput = rootView.findViewById(R.id.edit_sms_code);
        sendSmsCodeButton = rootView.findViewById(R.id.btn_send_sms_code);
        nextStepButton = rootView.findViewById(R.id.btn_next_step);
        return rootView;
    }

    /**
     * 发送短信验证码失败
     */
    protected void handleRequestFailure(NetError netError){

    }

    /**
     * 短信验证码支付失败
     */
    protected void handlePayRequestFailure(NetError netError){

    }

    /**
     * 支付结果
     */
    protected void onPayResult(PayResultInfo payResult, BioRecommentInfo bio, FreePwdRecommentInfo freePwd, String ticket, String tradeNo){

    }

    /**
     * Empty hook for subclasses; onPaymentRejected calls it after its own checks.
     */
    protected void onPayError(int errorCode, String ticket, String tradeNo){

    }

    /**
     * Always consumes Back and shows the exit confirmation instead, so leaving requires the
     * go-back choice in that dialog.
     */
    @Override
    public boolean isInterceptingBack() {
        showExitConfirmDialog();
        return true;
    }

    public void showExitConfirmDialog() {
        // A detached fragment gets null here, and no dialog is shown.
        final BaseActivity parent = (BaseActivity) getActivity();
        if (parent == null) {
            return;
        }

        parent.showSelectionDialog(getString(R.string.pay_sms_code_verify_not_complete), R.string.pay_go_back, new PromptDialog.DialogClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
                // Going back finishes the whole host activity, not just this fragment.
                parent.finish();
            }
        }, R.string.pay_stay, new PromptDialog.DialogClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsView.setText(getString(R.string.pay_sms_code_send_tips, maskedPhone));
        // Next stays disabled until the text watcher below sees at least six characters.
        nextStepButton.setEnabled(false);
        sendSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start a second send. It is re-enabled
                // when the countdown ends or by a failure path.
                sendSmsCodeButton.setEnabled(false);
                invalidSmsCode = false;
                resendSmsCode();
            }
        });
        nextStepButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // A code already rejected as invalid cannot be submitted again until the user taps
                // send for a new one.
                if (invalidSmsCode) {
                    ToastUtils.showToast(getActivity(), R.string.pay_sms_code_not_invalid);
                } else {
                    String smsCode = smsCodeInput.getText().toString();
                    // Guards an empty field, although Next is normally disabled below six
                    // characters.
                    if (TextUtils.isEmpty(smsCode)){
                        ToastUtils.showToast(getActivity(), R.string.pay_input_sms_code);
                        return;
                    }
                    submitSmsCode(smsCode);
                    // Assigned after submitSmsCode returns, so a request that submitSmsCode builds
                    // straight away still carries the earlier riskToken. verifyToken takes effect
                    // from the next request on.
                    riskToken = verifyToken;
                }
            }
        });
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, not the content. For example, 5 characters keep Next
                // disabled, while 6 or more, such as 123456 or abcdefg, enable it.
                if (s == null || s.length() < 6) {
                    nextStepButton.setEnabled(false);
                } else {
                    nextStepButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The countdown starts on first display, so the send button is locked for the first 60
        // seconds.
        startCountDown();
    }

    public abstract void resendSmsCode();

    public abstract void submitSmsCode(String smsCode);

    /**
     * A payload with payStatusCode 10001 and errorCode 10100 or 10101 is treated like a failed
     * send: the description is toasted and sending is unlocked at once, with no countdown. Any
     * other response stores its notifyToken and restarts the 60-second countdown.
     */
    protected void handleSendSmsResponse(SendSmsCodeRequest.SendSmsCodeResult response) {
        if (response.payResultInfo != null
                && response.payResultInfo.payStatusCode == 10001
                && (response.payResultInfo.errorCode == 10100
                || response.payResultInfo.errorCode == 10101)) {
            ToastUtils.showToast(getActivity(), response.payResultInfo.errorDesc);
            sendSmsCodeButton.setEnabled(true);
        } else {
            notifyToken = response.payResultInfo.notifyToken;
            startCountDown();
        }
    }

    /**
     * Overload keyed by buyerId. If handleErrorCode returns false, codes 10100 or 10101 open a
     * retry dialog. Every other code toasts, unlocks the send button and calls
     * handleRequestFailure. The final parameters are captured so a retry resends exactly the same
     * data.
     */
    protected void requestSendSmsCode(final String cardNumber, final String phoneNumber, final String bankCode, final String certNo, final String cardId, final String buyerId) {
        sendSmsCodeRequest = payApi.requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, buyerId, riskToken, new RequestCallbacks.RequestCallback<SendSmsCodeRequest.SendSmsCodeResult>() {
            @Override
            public void onSuccess(SendSmsCodeRequest.SendSmsCodeResult results) {
                handleSendSmsResponse(results);
            }

            @Override
            public void onFail(RequestFailure.RequestError error) {
                if (!handleErrorCode(error.failure.getCode())) {
                    if (error.failure.getCode() == 10100 || error.failure.getCode() == 10101) {
                        showRetryDialog(error.failure.getCode(), error.failure.getDesc());
                    } else {
                        ToastUtils.showToast(getActivity(), error.failure);
                        sendSmsCodeButton.setEnabled(true);
                        handleRequestFailure(error.failure);
                    }
                }
            }

            // The first choice unlocks the send button. The second clears riskToken and repeats
            // the same request, which can open this dialog again if the same code comes back.
            private void showRetryDialog(int errorCode, String errorDesc) {
                if (errorCode == 10100 || errorCode == 10101) {
                    activity.showSelectionDialog(errorDesc, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            sendSmsCodeButton.setEnabled(true);
                        }
                    }, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            riskToken = null;
                            requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, buyerId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as the buyerId overload, but bindCardInfo is passed to the API instead. Java picks
     * the overload from the static type of the last argument, so a bare null literal there will
     * not compile as ambiguous.
     */
    protected void requestSendSmsCode(final String cardNumber, final String phoneNumber, final String bankCode, final String certNo, final String cardId, final BindCardInfo bindCardInfo) {
        sendSmsCodeRequest = payApi.requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, bindCardInfo, riskToken, new RequestCallbacks.RequestCallback<SendSmsCodeRequest.SendSmsCodeResult>() {
            @Override
            public void onSuccess(SendSmsCodeRequest.SendSmsCodeResult results) {
                handleSendSmsResponse(results);
            }

            @Override
            public void onFail(RequestFailure.RequestError error) {
                if (!handleErrorCode(error.failure.getCode())) {
                    if (error.failure.getCode() == 10100 || error.failure.getCode() == 10101) {
                        showRetryDialog(error.failure.getCode(), error.failure.getDesc());
                    } else {
                        ToastUtils.showToast(getActivity(), error.failure);
                        sendSmsCodeButton.setEnabled(true);
                        handleRequestFailure(error.failure);
                    }
                }
            }

            private void showRetryDialog(int errorCode, String errorDesc) {
                if (errorCode == 10100 || errorCode == 10101) {
                    activity.showSelectionDialog(errorDesc, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            sendSmsCodeButton.setEnabled(true);
                        }
                    }, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            riskToken = null;
                            requestSendSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, bindCardInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a loading indicator that every success and failure path hides. If handleErrorCode
     * returns false, codes 10100 or 10101 show a prompt that ends the activity with result
     * 9000002. Other failures toast and call handlePayRequestFailure.
     */
    protected void requestPayWithSmsCode(final String cardNumber, final String phoneNumber, final String bankCode, final String certNo, String cardId, String smsCode, String buyerId) {
        activity.showLoading(false);
        payRequest = payApi.requestPayWithSmsCode(cardNumber, phoneNumber, bankCode, certNo, cardId, smsCode, buyerId, riskToken, new RequestCallbacks.RequestCallback<PayWithSmsCodeRequest.PayWithSmsCodeResult>() {
            @Override
            public void onSuccess(PayWithSmsCodeRequest.PayWithSmsCodeResult results) {
                handlePayResult(results);
            }

            @Override
            public void onFail(RequestFailure.RequestError error) {
                activity.hideLoading();
                if (!handleErrorCode(error.failure.getCode())) {
                    if (error.failure.getCode() == 10100 || error.failure.getCode() == 10101) {
                        showPayError(error.failure.getCode(), error.failure.getDesc());
                    } else {
                        ToastUtils.showToast(getActivity(), error.failure);
                        handlePayRequestFailure(error.failure);
                    }
                }
                // Logged for every failure, including those handleErrorCode took over.
                AnalyticsUtils.trackEvent(activity, "a68b3f.payment.request",
                        "", getActionTypeName(),
                        "request", "payByMsg.do",
                        "code", String.valueOf(error.failure.getCode()),
                        "desc", error.failure.getDesc(),
                        "riskLevel", "",
                        "payStatusCode", "",
                        "payErrorCode", "",
                        "payErrorDesc", "");
            }

            private void showPayError(int errorCode, String errorDesc) {
                BaseActivity parent = (BaseActivity) getActivity();
                // The prompt has a single button, and tapping it always closes the host activity.
                parent.showPromptMessage(errorDesc, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        finishActivityWithCode();
                    }
                });
            }

            private void finishActivityWithCode() {
                Activity activity = getActivity();
                if (activity != null) {
                    // A bare result code with no Intent data, unlike finishWithActionResult.
                    activity.setResult(9000002);
                    activity.finish();
                }
            }

            // A payload with payStatusCode 10001 and errorCode 10100 or 10101 only toasts,
            // skipping onPayResult and analytics. Otherwise, status 10001 with errorCode 1004 sets
            // invalidSmsCode before onPayResult runs, so the subclass already sees the flag.
            // result.token is passed in the tradeNo position.
            public void handlePayResult(PayWithSmsCodeRequest.PayWithSmsCodeResult result) {
                activity.hideLoading();
                if (result.payResultInfo != null
                        && result.payResultInfo.payStatusCode == 10001
                        && (result.payResultInfo.errorCode == 10100
                        || result.payResultInfo.errorCode == 10101)) {
                    ToastUtils.showToast(getActivity(), result.payResultInfo.errorDesc);
                } else {
                    if (result.payResultInfo != null
                            && result.payResultInfo.payStatusCode == 10001 && result.payResultInfo.errorCode == 1004) {
                        invalidSmsCode = true;
                    }
                    onPayResult(result.payResultInfo, null, null, result.ticket, result.token);
                    // When the payload is absent, payStatusCode is logged as P and the error
                    // fields are empty.
                    AnalyticsUtils.trackEvent(activity, "a68b3f.payment.request",
                            "", getActionTypeName(),
                            "request", "payByMsg.do",
                            "code", "0",
                            "desc", "",
                            "riskLevel", "0",
                            "payStatusCode", result.payResultInfo != null ? result.payResultInfo.getPayStatusCodeString() : "P",
                            "payErrorCode", result.payResultInfo != null ? String.valueOf(result.payResultInfo.errorCode) : "",
                            "payErrorDesc", result.payResultInfo != null ? String.valueOf(result.payResultInfo.errorDesc) : "");
                }
            }
        });
    }

    /**
     * Cancels the timer so its callbacks stop touching the button after destruction, and cancels
     * the two stored requests. Handles overwritten by later requests are not reachable here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (payRequest != null) {
            payRequest.cancel();
        }
        if (sendSmsCodeRequest != null){
            sendSmsCodeRequest.cancel();
        }
    }

    /**
     * Locks the send button for 60 seconds and ticks once per second. Any running timer is
     * cancelled first, so two timers never update the button at once. For example, at 42500 ms
     * left the label is formatted with 42, because integer division drops the fraction.
     */
    protected void startCountDown() {
        sendSmsCodeButton.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countingDown = true;
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after detach skip getString, which needs an attached context.
                if (isAdded()) {
                    sendSmsCodeButton.setText(getString(R.string.pay_sms_code_resend, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                sendSmsCodeButton.setText(R.string.pay_sms_send_again);
                sendSmsCodeButton.setEnabled(true);
                // Cleared so onDestroy has nothing to cancel once the timer has run out.
                countDownTimer = null;
                countingDown = false;
            }
        };
        countDownTimer.start();
    }

    public void showCancelDialog(String message) {
        // The dialog needs a live activity, so nothing is shown when the fragment is detached or
        // the host is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final PromptDialog cancelDialog = PromptDialog.create(getActivity());
        cancelDialog.setMessage(message);
        cancelDialog.setNegativeButton(R.string.pay_cancel, new PromptDialog.DialogClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
            }
        });
        // Changing the pay type finishes the host with RESULT_OK and action result 1, while the
        // negative button only dismisses.
        cancelDialog.setPositiveButton(R.string.pay_change_pay_type, new PromptDialog.DialogClickListener() {
            @Override
            public void onClick(PromptDialog dialog) {
                dialog.dismiss();
                finishWithActionResult(1);
            }
        });

        cancelDialog.show();
    }

    /**
     * Does nothing when detached. Otherwise it returns the value under KEY_ACTION_RESULT and
     * closes the host.
     */
    private void finishWithActionResult(int actionResult){
        Activity activity = getActivity();
        if (activity != null){
            Intent data = new Intent();
            data.putExtra(KEY_ACTION_RESULT, actionResult);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError error, String ticket, String tradeNo) {
        super.onPaymentRequestFailed(error, ticket, tradeNo);
    }

    /**
     * After the base handling, status 10001 with errorCode 1004 sets invalidSmsCode so Next
     * refuses to resubmit until a new code is requested. onPayError then runs. bean.payResultInfo
     * must be non-null here.
     */
    @Override
    protected void onPaymentRejected(GetPaymentStateRequest.GetPaymentStateBean bean) {
        super.onPaymentRejected(bean);
        if (bean.payResultInfo.payStatusCode == 10001 && bean.payResultInfo.errorCode == 1004) {
            invalidSmsCode = true;
        }
        onPayError(bean.payResultInfo.errorCode, bean.payResultInfo.errorDesc, bean.payResultInfo.extra);
    }

    @Override
    protected void onPaymentTimeout(String ticket, String tradeNo) {
        super.onPaymentTimeout(ticket, tradeNo);
    }

    /**
     * Forwards the bio and free-password recommendations and the ticket to onPayResult. tradeNo is
     * always null on this path.
     */
    @Override
    protected void onPaymentSuccess(GetPaymentStateRequest.GetPaymentStateBean bean) {
        super.onPaymentSuccess(bean);
        onPayResult(bean.payResultInfo, bean.bioRecommentInfo, bean.freePwdRecommentInfo, bean.ticket, null);
    }

    /**
     * Logs a fixed event whose labels name the bound-card pay flow whatever actionType is.
     * Subclasses decide when to call it.
     */
    protected void trackNextStep() {
        AnalyticsUtils.trackEvent(activity, "a68b3f.sms.next.0", "短信验证码页面-下一步", "已绑卡支付");
    }

}
