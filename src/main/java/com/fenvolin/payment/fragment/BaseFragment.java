/*
 * Base for payment screens hosted in a BaseActivity. It keeps the host and a gateway API made in
 * onCreate, shows message, error and risk dialogs, and starts the password, SMS and quick-check
 * screens for a result. onActivityResult turns what those screens return into a ticket callback, a
 * pass-through of a "result" extra, or a finish of the host with one of the RESULT_CODE values.
 * Two pollers ask for a payment's outcome, waiting retryDelays between tries on a main-thread
 * handler: PaymentStatePoller goes through the API, and PayResultCheck goes through the
 * checkPayResult request. Subclasses override the empty hooks to react to tickets, outcomes and
 * failures, and onDestroy stops whatever is still pending.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.PasswordModifyActivity;
import com.fenvolin.payment.activity.PayPwdFreeQuickCheckActivity;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.activity.SmsCodeVerifyActivity;
import com.fenvolin.payment.api.IPayAPI;
import com.fenvolin.payment.api.PayAPIFactory;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.dialog.LoadingDialog;
import com.fenvolin.payment.dialog.MessageDialog;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.request.BaseResponseHandler;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PayResultModel;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

import melrelor.payrequest.CheckPayResultRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

public class BaseFragment extends Fragment {

    /**
     * Result codes this fragment sets on its host when finishing. onActivityResult also matches
     * them when a screen it started returns one.
     */
    public static final int RESULT_CODE_CHANGE_PAY_TYPE = 9000001;  //支付中心界面切换支付渠道
    public static final int RESULT_CODE_ABORT = 9000002;
    public static final int RESULT_CODE_RISK_REFUSED = 9000003;     //风控拒绝
    public static final int RESULT_CODE_SKIP = 9000004;

    /**
     * Request codes for the screens started with startActivityForResult. onActivityResult checks
     * only MODIFY_PWD and SMS_VERIFY by name; results for the others go through the generic
     * branches or reach onOtherResult.
     */
    protected static final int REQUEST_CODE_MODIFY_PWD = 901;
    protected static final int REQUEST_CODE_SMS_VERIFY = 900;
    protected static final int REQUEST_CODE_QUICK_CHECK_PWD = 902;
    protected static final int REQUEST_CODE_QUICK_CHECK_BIO = 903;
    protected static final int REQUEST_CODE_PAYMENT_CHECK = 1010;

    /**
     * Made in onCreate by initPayApi. PaymentStatePoller uses it without a null check, so polling
     * needs onCreate to have run.
     */
    IPayAPI payApi;
    /** The gateway API under the name some payment screens use. */
    IPayAPI payAPI;
    /**
     * Set in onAttach only for an Activity context, and cast to BaseActivity. The navigation and
     * finishing methods use it without a null check, so they need the fragment attached.
     */
    protected BaseActivity activity;
    /** The host under the name some payment screens use. */
    protected BaseActivity mActivity;
    protected LoadingDialog loadingView;
    /**
     * The latest payment-state request. A new poll cancels it before replacing it, and the
     * loading's cancel action and onDestroy cancel it too.
     */
    protected RequestHandle pendingRequest;

    /**
     * The current state poller. Each startPaymentStatePolling replaces it after removing its
     * queued runs.
     */
    private PaymentStatePoller pollTask;
    /**
     * Bound to the main looper, so queued and delayed polls run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // delays between successive payment state polls
    private int[] retryDelays = {500, 500, 1000, 2000, 3000};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields end up naming the same host object.
        if (context instanceof Activity) {
            this.activity = (BaseActivity) context;
            this.mActivity = this.activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPayApi();
    }

    /**
     * payAPI is only an alias of payApi, so both always hold the same instance.
     */
    void initPayApi() {
        payApi = PayAPIFactory.createAPI(getActivity());
        payAPI = payApi;
    }

    /**
     * Code 0 means no code is shown, because showTitledDialog sets a code only when it is above
     * zero.
     */
    protected void showMessageDialog(int title, int message) {
        showTitledDialog(title, message, 0);
    }

    protected void showAlertDialog(String title, String message) {
        showAlertDialogWithCode(title, message, 0);
    }

    /**
     * Shows nothing if the fragment is detached or the host is finishing, so calls made after a
     * finish are ignored. The single confirm button only dismisses the dialog.
     */
    protected void showAlertDialogWithCode(String title, String message, int code) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final MessageDialog dialog = MessageDialog.create(getActivity());
            dialog.setTitleText(title);
            dialog.setMessageText(message);
            if (code > 0) {
                dialog.setCode(code);
            }
            dialog.setPositiveButton(R.string.pay_ensure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Resource-id twin of showAlertDialogWithCode, with the same guard against a missing or
     * finishing host.
     */
    protected void showTitledDialog(int title, int message, int code) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final MessageDialog dialog = MessageDialog.create(getActivity());
            dialog.setTitle(title);
            dialog.setMessageRes(message);
            if (code > 0) {
                dialog.setCode(code);
            }
            dialog.setPositiveButton(R.string.pay_ensure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * The base never claims the back press; subclasses override this to return true.
     */
    public boolean isInterceptingBack() {
        return false;
    }

    //////////////////////////////////////////////////////////
    //////////////////Navigation Form Here////////////////////

    protected void startSetPasswordActivity(String ticket, String uid, String buyerId, String uss) {
        // Started by the host with plain startActivity. Unlike the modify and SMS screens, nothing
        // from it comes back to onActivityResult here.
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SET_PASSWORD", PaymentPasswordSetActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", buyerId);
        intent.putExtra("uss", uss);
        activity.startActivity(intent);
    }

    /**
     * Returns true when the code was consumed: 1 and 2 each finish the host with a result. Any
     * other code returns false, so the caller falls back to its own error path, as both pollers
     * do.
     */
    protected boolean handleErrorCode(int errorCode) {
        boolean handled = true;
        switch (errorCode) {
            case 1:
                handleInvalidToken();
                break;
            case 2:
                handleDuplicatePayment();
                break;
            default:
                handled = false;
        }
        return handled;
    }

    protected void handleInvalidToken() {
        LoggerFactory.getDefaultLogger().d("handleErrorWithInvalidToken");
        // The outcome leaves as RESULT_OK with a "result" extra. This is the same shape
        // finishWithResult builds and a parent's onActivityResult passes through.
        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, "", "error_token_invalid", 1, 0);
        Intent intent = new Intent();
        intent.putExtra("result", new WDPayResult(activity, 30001));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    protected void handleDuplicatePayment() {
        LoggerFactory.getDefaultLogger().d("handleErrorWithDuplicatePayments");
        AnalysisAgent.sendCustomEvent(activity, "p794lkbggwx1eazb6f", "payError", "", null, "", "error_payment_duplicated", 1, 0);
        Intent intent = new Intent();
        intent.putExtra("result", new WDPayResult(activity, 30002));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    //////////////////////////////////////////////////////////
    ///////////////Activity Result Handler Here////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches are tried in order and only the first match runs. A RESULT_OK from the password
        // or SMS screen hands over its ticket. Any other RESULT_OK carrying a "result" extra
        // becomes the host's result. Otherwise the RESULT_CODE values are acted on, whatever the
        // request code. Anything left over goes to onOtherResult.
        boolean handled = false;
        if (requestCode == REQUEST_CODE_MODIFY_PWD && resultCode == Activity.RESULT_OK) {
            String ticket = "";
            if (data != null && data.hasExtra("ticket")) {
                ticket = data.getStringExtra("ticket");
            }
            // An absent or empty ticket still counts as handled, so onOtherResult never sees these
            // two results.
            if (!TextUtils.isEmpty(ticket)) {
                onTicketReceived(ticket);
            }
            handled = true;
        } else if (requestCode == REQUEST_CODE_SMS_VERIFY && resultCode == Activity.RESULT_OK) {
            String ticket = "";
            if (data != null && data.hasExtra("ticket")) {
                ticket = data.getStringExtra("ticket");
            }
            if (!TextUtils.isEmpty(ticket)) {
                onTicketReceived(ticket);
            }
            handled = true;
        } else if (data != null && resultCode == Activity.RESULT_OK && data.hasExtra("result")) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            handled = true;
        } else {
            // Matched on the result code alone. A child that ended with RESULT_CODE_ABORT, say,
            // makes this host finish with the same code, passing it up one more level.
            switch (resultCode) {
                case RESULT_CODE_CHANGE_PAY_TYPE:
                    changePayType();
                    handled = true;
                    break;
                case RESULT_CODE_ABORT:
                    activity.setResult(RESULT_CODE_ABORT);
                    activity.finish();
                    handled = true;
                    break;
                case RESULT_CODE_RISK_REFUSED:
                    activity.setResult(RESULT_CODE_RISK_REFUSED);
                    activity.finish();
                    handled = true;
                    break;
                case RESULT_CODE_SKIP:
                    activity.setResult(RESULT_CODE_SKIP);
                    activity.finish();
                    handled = true;
                    break;
                default:
                    //do nothing
            }
        }

        if (!handled) {
            onOtherResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hook for a non-empty ticket from the password or SMS screen; empty in the base.
     */
    protected void onTicketReceived(String ticket) {

    }

    /**
     * Gets the results no branch above consumed, such as RESULT_CANCELED or a quick-check result
     * without a "result" extra.
     */
    protected void onOtherResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * A null or empty message falls back to the generic error text. The retry button calls
     * onPaymentRetry, which does nothing unless overridden. The other button finishes the host
     * through changePayType. Each choice logs its own analytics event first.
     */
    protected void showErrorDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_common_error_tips);
        }
        AnalysisAgent.sendEvent(activity, "2101", 1, "a68b3f.0fg9iqc4.fcxkhmirym.0");
        activity.showSelectionDialog(message,
                R.string.pay_retry_later, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        AnalysisAgent.sendEvent(activity, "2101", 1, "a68b3f.0fg9iqc4.gsglkkmh5b.0");
                        onPaymentRetry();
                    }
                }, R.string.pay_change_pay_type, new PromptDialog.DialogClickListener() {

                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        AnalysisAgent.sendEvent(activity, "2101", 1, "a68b3f.0fg9iqc4.lrjtgzuxo5.0");
                        changePayType();
                    }
                });
    }

    protected void finishWithSuccess() {
        // changePayType relies on this code, which a parent BaseFragment's onActivityResult
        // answers by calling its own changePayType.
        activity.setResult(RESULT_CODE_CHANGE_PAY_TYPE);
        activity.finish();
    }

    protected void finishWithSkip() {
        activity.setResult(RESULT_CODE_SKIP);
        activity.finish();
    }

    /**
     * Overridable. By default it ends the host with RESULT_CODE_CHANGE_PAY_TYPE through
     * finishWithSuccess.
     */
    protected void changePayType() {
        finishWithSuccess();
    }

    protected void skipPayment() {
        finishWithSkip();
    }

    /**
     * A null or empty message falls back to the stock refusal text. Its button finishes the host
     * with RESULT_CODE_RISK_REFUSED.
     */
    protected void showRiskDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.pay_risk_refuse);
        }
        activity.showPromptMessage(message,
                0,
                new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        activity.setResult(BaseFragment.RESULT_CODE_RISK_REFUSED);
                        activity.finish();
                    }
                });
    }

    //////////////////////////////////////////////////////////
    ///////////////Helper Functions Here//////////////////////

    protected void finishWithResult(WDPayResult result) {
        // Builds the RESULT_OK plus "result" extra shape that a parent BaseFragment's
        // onActivityResult passes through unchanged.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    protected void startPaymentStatePolling(String uid, String uss, String ticket,
                                            String buyerId, String publicKey,
                                            String mobile, String agreementUrl) {
        // Only one poller runs at a time: queued runs of the old one are removed here. Its
        // in-flight request is cancelled by the new poller's first pollPaymentState.
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }

        pollTask = new PaymentStatePoller(uid, uss, ticket, buyerId, publicKey, mobile, agreementUrl);
        // Posted rather than run directly, so the first request goes out on a later main-loop
        // turn, after showLoading has run.
        handler.post(pollTask);
        // Cancelling the loading view removes the queued poll and cancels the in-flight request.
        activity.showLoading(null, new BaseActivity.CancelAction() {
            @Override
            public void onCancelled() {
                handler.removeCallbacks(pollTask);
                if (pendingRequest != null) pendingRequest.cancel();
            }
        });
    }

    ////////////////////////////////////////////////////////
    ////////////////Polling Callback Here///////////////////

    protected void onPaymentRetry() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending state request and removes queued polls. PayResultCheck.stop also
        // sets its stopped flag, so an answer that arrives later is dropped.
        if (pendingRequest != null) pendingRequest.cancel();
        if (pollTask != null) handler.removeCallbacks(pollTask);
        if (payResultCheck != null) payResultCheck.stop();
    }

    /** Ends the payment with this result: {@link #finishWithResult} under the fast-pay cashier's name. */
    public void exitPayWithResult(WDPayResult payResult) {
        finishWithResult(payResult);
    }

    /**
     * Defaults to showing the plain loading while the check runs.
     */
    protected void handleCheckPayResult(String notifyToken, String nextFlow, String buyerId, String uss, String token, String ct) {
        handleCheckPayResult(notifyToken, nextFlow, buyerId, uss, token, ct, true);
    }

    /**
     * Asks the gateway (checkPayResult) for the outcome of a payment, again after each delay of
     * retryDelays while it is still processing (10002). A success (10000) goes to onProcessSuccess,
     * a refusal (10001) to onProcessFail, anything else, or still processing after the last try,
     * to onProcessForward with the result page the answer names; a failed request goes to
     * onProcessError. showLoading: whether the plain loading shows meanwhile.
     */
    protected void handleCheckPayResult(String notifyToken, String nextFlow, String buyerId, String uss, String token,
                                        String ct, boolean showLoading) {
        // Stops any earlier check first, so only the newest check acts on answers.
        if (payResultCheck != null) payResultCheck.stop();
        Map<String, String> params = new HashMap<>();
        params.put("notifyToken", notifyToken);
        params.put("nextFlow", nextFlow);
        params.put("buyerId", buyerId);
        params.put("uss", uss);
        params.put("token", token);
        params.put("ct", ct);
        payResultCheck = new PayResultCheck(params);
        if (showLoading) {
            activity.showLoading(false);
        }
        // The first try starts at once, not through the handler; only the retries are posted.
        payResultCheck.run();
    }

    /**
     * The base outcome hooks only hide the loading. An override that skips super must hide the
     * loading itself.
     */
    protected void onProcessSuccess(PayResultModel response) {
        activity.hideLoading();
    }

    protected void onProcessFail(PayResultModel response) {
        activity.hideLoading();
    }

    protected void onProcessForward(PayResultModel response, String url, String forwardMessage) {
        activity.hideLoading();
    }

    protected void onProcessError(BaseResponseHandler.FailureInfo failureInfo, String errMsg, String action) {
        activity.hideLoading();
        LoggerFactory.getDefaultLogger().e(action + " failed: " + errMsg);
    }

    /**
     * Replaced and stopped by each handleCheckPayResult, and stopped in onDestroy.
     */
    private PayResultCheck payResultCheck;

    /**
     * The same instance is reposted for each retry, so retryCount and request carry across runs.
     */
    private class PayResultCheck implements Runnable {
        private final Map<String, String> params;
        /**
         * Starts at 1 because the first run is immediate, so retryDelays[0] is never used. Tries
         * go out at once and then after waits of 500, 1000, 2000 and 3000 ms, each counted from
         * the previous answer. After five still-processing answers, the result is forwarded.
         */
        private int retryCount = 1;
        private Cancellable request;
        private boolean stopped;

        PayResultCheck(Map<String, String> params) {
            this.params = params;
        }

        /**
         * Removes the queued retry and cancels the latest request. It also sets the flag both
         * callbacks check first, so an answer arriving afterwards does nothing.
         */
        void stop() {
            stopped = true;
            handler.removeCallbacks(this);
            if (request != null) request.cancel();
        }

        @Override
        public void run() {
            PayThorApi api = ThorManager.getInstance().getService(PayThorApi.class);
            // Overwritten on each try, so stop cancels only the latest request.
            request = new CheckPayResultRequest(api, params).execute(new ThorCallback<PayResultModel>() {
                @Override
                public void onSuccess(ThorStatus status, PayResultModel response) {
                    if (stopped) return;
                    // A nonzero status or a missing body counts as an error. handleErrorCode may
                    // end the host for codes 1 and 2; any other code goes to onProcessError.
                    if (status.getCode() != 0 || response == null) {
                        if (!handleErrorCode(status.getCode())) {
                            onProcessError(failure(status.getCode(), status.getMessage()), status.getMessage(), "checkPayResult");
                        }
                        return;
                    }
                    switch (response.payResultInfo.payStatusCode) {
                        case 10000:
                            onProcessSuccess(response);
                            break;
                        case 10001:
                            onProcessFail(response);
                            break;
                        case 10002:
                            if (retryCount < retryDelays.length) {
                                handler.postDelayed(PayResultCheck.this, retryDelays[retryCount]);
                                retryCount++;
                                break;
                            }
                            // still processing after the last try: falls through to the result page
                        default:
                            // The answer's extra is passed as the url and its errorDesc as the
                            // forward message.
                            onProcessForward(response, response.payResultInfo.extra, response.payResultInfo.errorDesc);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                    if (stopped) return;
                    onProcessError(failure(e.getCode(), e.getMessage()), e.getMessage(), "checkPayResult");
                }
            });
        }

        /**
         * Wraps a code and message in the FailureInfo shape that onProcessError takes.
         */
        private BaseResponseHandler.FailureInfo failure(int code, String message) {
            BaseResponseHandler.FailureInfo info = new BaseResponseHandler.FailureInfo();
            info.error = new melrelor.net2.RequestError2(null, code, message);
            return info;
        }
    }

    /**
     * Hooks for the state poller: timeout after the last retry, rejection, success, and a request
     * failure that handleErrorCode did not consume. All are empty in the base.
     */
    protected void onPaymentTimeout(String uid, String uss) {

    }

    protected void onPaymentRejected(GetPaymentStateRequest.GetPaymentStateBean bean) {

    }

    protected void onPaymentSuccess(GetPaymentStateRequest.GetPaymentStateBean bean) {

    }

    protected void onPaymentRequestFailed(RequestFailure.RequestError error, String uid, String uss) {

    }

    ///////////////////////////////////////////////////////////////
    ///////////////////Support Fragment here///////////////////////

    protected void startModifyPwdActivity(String publicKey, String uid, String buyerId, String uss) {
        // Started from the fragment for a result, so its RESULT_OK returns to onActivityResult
        // here and can reach onTicketReceived.
        Intent modifyIntent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_MODIFY_PWD", PasswordModifyActivity.class);
        modifyIntent.putExtra("publicKey", publicKey);
        modifyIntent.putExtra("uid", uid);
        modifyIntent.putExtra("buyerId", buyerId);
        modifyIntent.putExtra("uss", uss);
        modifyIntent.putExtra("action", 101);
        startActivityForResult(modifyIntent, REQUEST_CODE_MODIFY_PWD);
    }

    protected void startSmsVerifyActivity(String uid, String buyerId, String uss, String mobile) {
        // Also started for a result; a non-empty "ticket" in its RESULT_OK reaches
        // onTicketReceived.
        Intent smsIntent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_PAY_BY_SMS_CODE", SmsCodeVerifyActivity.class);
        smsIntent.putExtra("uid", uid);
        smsIntent.putExtra("buyerId", buyerId);
        smsIntent.putExtra("uss", uss);
        smsIntent.putExtra("mobile", mobile);
        smsIntent.putExtra("actionType", 7);
        startActivityForResult(smsIntent, REQUEST_CODE_SMS_VERIFY);
    }

    protected void startFreeQuickCheck(String uid, String uss, FreePwdRecommentInfo recommentInfo) {
        // Opens the quick-check screen in the password-free mode;
        // BaseQuickCheckFragment.createFragment picks the fragment from KEY_TYPE. recommentInfo is
        // read without a null check.
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_QUICK_CHECK", PayPwdFreeQuickCheckActivity.class);
        intent.putExtra(BaseQuickCheckFragment.KEY_TYPE, BaseQuickCheckFragment.TYPE_PWD_FREE);
        intent.putExtra(BaseQuickCheckFragment.KEY_UID, uid);
        intent.putExtra(BaseQuickCheckFragment.KEY_USS, uss);
        intent.putExtra(BaseQuickCheckFragment.KEY_TICKET, recommentInfo.ticket);
        intent.putExtra("key_pwd_default_limit", recommentInfo.defaultLimit);
        intent.putExtra(BaseQuickCheckFragment.KEY_AGREEMENT_URL, recommentInfo.agreementUrl);
        startActivityForResult(intent, REQUEST_CODE_QUICK_CHECK_PWD);
    }

    protected void startFingerprintQuickCheck(String uid, String uss, BioRecommentInfo recommentInfo) {
        // Same screen in fingerprint mode, which adds the recommend type instead of a default
        // limit.
        Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_QUICK_CHECK", PayPwdFreeQuickCheckActivity.class);
        intent.putExtra(BaseQuickCheckFragment.KEY_TYPE, BaseQuickCheckFragment.TYPE_FINGERPRINT);
        intent.putExtra(BaseQuickCheckFragment.KEY_UID, uid);
        intent.putExtra(BaseQuickCheckFragment.KEY_USS, uss);
        intent.putExtra(BaseQuickCheckFragment.KEY_TICKET, recommentInfo.ticket);
        intent.putExtra(BaseQuickCheckFragment.KEY_AGREEMENT_URL, recommentInfo.agreementUrl);
        intent.putExtra("key_recomment_type", recommentInfo.recommendType);
        startActivityForResult(intent, REQUEST_CODE_QUICK_CHECK_BIO);
    }

    /**
     * Polls one payment's state through payApi. It is reposted for retries, so retryCount
     * persists. pendingRequest holds its request, so the loading's cancel action and onDestroy can
     * stop it.
     */
    private class PaymentStatePoller implements Runnable {

        private static final int MAX_RETRY_COUNT = 3;

        private String ticket;
        private String buyerId;
        private String publicKey;
        private String mobile;
        private String uid;
        private String uss;
        private String agreementUrl;

        public PaymentStatePoller(String uid, String uss, String ticket, String buyerId, String publicKey, String mobile, String agreementUrl) {
            this.uid = uid;
            this.uss = uss;
            this.ticket = ticket;
            this.buyerId = buyerId;
            this.publicKey = publicKey;
            this.mobile = mobile;
            this.agreementUrl = agreementUrl;
        }

        /**
         * Same schedule as PayResultCheck: five requests with waits of 500, 1000, 2000 and 3000
         * ms, then onPaymentTimeout.
         */
        private int retryCount = 1;

        @Override
        public void run() {
            pollPaymentState();
        }

        public void pollPaymentState() {
            // Cancels any earlier state request before starting the next.
            if (pendingRequest != null) pendingRequest.cancel();
            pendingRequest = payApi.checkPaymentState(ticket, buyerId, publicKey, mobile, agreementUrl, uid, uss,
                    new RequestCallbacks.RequestCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            GetPaymentStateRequest.GetPaymentStateBean bean = (GetPaymentStateRequest.GetPaymentStateBean)result;
                            handlePaymentState(bean);
                        }

                        @Override
                        public void onFail(RequestFailure.RequestError error) {
                            activity.hideLoading();
                            // The loading is hidden first, so a failure ends the wait whether or
                            // not handleErrorCode consumes the code.
                            if (!handleErrorCode(error.failure.getCode())) {
                                onPaymentRequestFailed(error, uid, uss);
                            }
                        }

                        private void handlePaymentState(GetPaymentStateRequest.GetPaymentStateBean bean) {
                            switch(bean.payResultInfo.payStatusCode) {
                                case 10000:  //支付成功
                                    activity.hideLoading();
                                    // Removes any queued rerun of this poller before handing the
                                    // result to the hook.
                                    handler.removeCallbacks(PaymentStatePoller.this);
                                    onPaymentSuccess(bean);
                                    break;
                                case 10001:  //支付或验证未通过
                                    activity.hideLoading();
                                    handler.removeCallbacks(PaymentStatePoller.this);
                                    onPaymentRejected(bean);
                                    break;
                                case 10002: //仍在处理中，继续轮询，次数用完则超时
                                    // After the fifth still-processing answer, no rerun is queued;
                                    // the loading is hidden and onPaymentTimeout gets uid and uss.
                                    if (retryCount < retryDelays.length) {
                                        handler.postDelayed(PaymentStatePoller.this, retryDelays[retryCount]);
                                        retryCount++;
                                    } else {
                                        activity.hideLoading();
                                        onPaymentTimeout(uid, uss);
                                    }
                                    break;
                                // An unknown status hides the loading and stops polling without
                                // calling any hook.
                                default:
                                    activity.hideLoading();
                                    handler.removeCallbacks(PaymentStatePoller.this);
                                    break;
                            }
                        }
                    });
        }
    }
}
