/*
 * Shows a payment-processing screen whose refresh button asks the server for the payment state
 * again. Each refresh sends checkPaymentState with every query value read from the arguments in
 * onCreate, and the loading view is tied to the request handle. Status 10002 only shows a
 * retry-later toast. Any other non-null reply goes back to the calling activity under
 * ACTION_PAYMENT_STATE, and the activity finishes. Failures go first to handleErrorCode, then to a
 * toast and, for alert-worthy errors of known pay types, an analytics event. finishWithResult
 * returns ACTION_RESULT_FAILED instead.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

public class PayResultProcessingFragment extends BaseFragment {

    /**
     * These keys are used to read the arguments and also to write result extras (KEY_ACTION,
     * KEY_PAYMENT_STATE) for the calling activity.
     */
    public static final String KEY_NOTIFY_TOKEN = "notifyToken";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CT = "ct";
    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";
    public static final String KEY_UID = "uid";
    public static final String KEY_NEXT_FLOW = "nextFlow";
    public static final String KEY_ACTION = "action";
    /**
     * Written under KEY_ACTION to tell the caller which extra to read: 1 means KEY_PAYMENT_STATE
     * holds the state bean, and 2 means "result" holds a WDPayResult.
     */
    public static final int ACTION_PAYMENT_STATE = 1;
    public static final int ACTION_RESULT_FAILED = 2;
    public static final String KEY_PAYMENT_STATE = "paymentState";
    public static final String KEY_PAY_TYPE = "payType";

    private String uid;
    private String buyerId;
    private String uss;
    private String token;
    private String ct;
    private String notifyToken;
    private String nextFlow;
    private RequestHandle netTask;
    private int payType;

    public static PayResultProcessingFragment newInstance(Bundle args) {
        PayResultProcessingFragment fragment = new PayResultProcessingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        uid = BundleUtils.getString(bundle, KEY_UID);
        buyerId = BundleUtils.getString(bundle, KEY_BUYER_ID);
        uss = BundleUtils.getString(bundle, KEY_USS);
        token = BundleUtils.getString(bundle, KEY_TOKEN);
        ct = BundleUtils.getString(bundle, KEY_CT);
        notifyToken = BundleUtils.getString(bundle, KEY_NOTIFY_TOKEN);
        nextFlow = BundleUtils.getString(bundle, KEY_NEXT_FLOW);
        // payType only chooses the analytics event code on failure: values 1 to 5 each map to a
        // code, and any other value sends no event.
        payType = BundleUtils.getInt(bundle, KEY_PAY_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.pay_fragment_pay_result_processing, container, false);
        View refreshButton = content.findViewById(R.id.pay_result_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent only while the fragment is attached, but the state check runs
                // every time.
                if(getActivity() != null)
                    AnalysisAgent.sendEvent(getActivity(), "2101",1,"a68b3f.r589lxs7.refresh.0");
                checkPaymentState();
            }
        });
        return content;
    }

    /**
     * Does nothing when detached. Otherwise it sets RESULT_OK with the failed action and a
     * WDPayResult built from 99999, so the caller must check KEY_ACTION, not the result code.
     */
    public void finishWithResult() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_ACTION, ACTION_RESULT_FAILED);
            WDPayResult result2 = new WDPayResult(activity, 99999);
            intent.putExtra("result", result2);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for entering the screen, paired with the call in onPause.
        AnalysisAgent.onResume(getActivity(),"p794lkbggwx1eazb6f");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalysisAgent.onPause(getActivity(),"a68b3f.r589lxs7.0.0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // netTask is null if refresh was never pressed; otherwise the latest state query is
        // cancelled.
        activity = null;
        if (netTask != null) {
            netTask.cancel();
        }
    }

    private void checkPaymentState() {
        // Each refresh stores the newest request handle in netTask, which both onDestroy and
        // showLoading use.
        netTask = payApi.checkPaymentState(uid, buyerId, uss, token, ct, notifyToken, nextFlow,
                new RequestCallbacks.RequestCallback<GetPaymentStateRequest.GetPaymentStateBean>() {
                    @Override
                    public void onSuccess(GetPaymentStateRequest.GetPaymentStateBean result) {
                        handleState(result);
                    }

                    public void handleState(GetPaymentStateRequest.GetPaymentStateBean result) {
                        activity.hideLoading();
                        // A null result or a null payResultInfo maps to -1, which falls to
                        // default. A reply with payResultInfo null is still returned to the
                        // caller, and only a null result leaves the screen open with nothing
                        // shown.
                        switch (result == null || result.payResultInfo == null ? -1 : result.payResultInfo.payStatusCode) {
                            case 10002:
                                ToastUtils.show(activity, R.string.pay_retry_later);
                                break;
                            default:
                                if (result != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_ACTION, ACTION_PAYMENT_STATE);
                                    intent.putExtra(KEY_PAYMENT_STATE, result);
                                    // Uses getActivity() to set the result and finish, not the
                                    // activity field that the toasts use.
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        activity.hideLoading();
                        // A true return means the error code was already handled, so both the
                        // toast and the analytics are skipped.
                        if (handleErrorCode(error.failure.getCode())) {
                            return;
                        }
                        ToastUtils.show(activity, error.failure);
                        // Errors that should not show an alert end after the toast and are never
                        // reported.
                        if (!error.failure.shouldShowAlert()) {
                            return;
                        }
                        String eventCode = null;
                        switch (payType) {
                            case 1:
                                eventCode = "error_check_pay_result_error_alipay";
                                break;
                            case 2:
                                eventCode = "error_check_pay_result_error_wxpay";
                                break;
                            case 3:
                                eventCode = "error_check_pay_result_error_by_password";
                                break;
                            case 4:
                                eventCode = "error_check_pay_result_error_by_sms_code";
                                break;
                            case 5:
                                eventCode = "error_check_pay_result_error_by_bind_card";
                                break;
                            default:
                                break;
                        }
                        // eventCode stays null when payType is outside 1 to 5, so nothing is sent.
                        if (!TextUtils.isEmpty(eventCode)) {
                            // The detail is written as "code: message"; for example, code 500 with
                            // message "timeout" becomes "500: timeout".
                            AnalysisAgent.sendCustomEvent(activity,"p794lkbggwx1eazb6f",
                                    "payError", "", null, error.failure.getCode()+": "+error.failure.getMessage()
                                    , eventCode, 1, 0);
                        }
                    }
                });
        // The loading view gets the handle only after the request has started, and both callbacks
        // hide it.
        activity.showLoading(netTask);
    }

}
