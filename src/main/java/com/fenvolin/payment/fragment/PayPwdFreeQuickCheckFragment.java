/*
 * Offers small-amount password-free payment with a limit taken from the fragment arguments, and
 * enables it with a ticket-bearing request. The same limit appears in the description text and is
 * sent as the request's amount. On success the server's flags are stored in UserInfoManager before
 * the success view and a delayed finish. On failure the error is shown as a toast and the fragment
 * still finishes. Closing sends a check request, and onDestroy cancels both request handles.
 */
package com.fenvolin.payment.fragment;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.model.UserInfoManager;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.CheckPwdFreeRequest;
import com.fenvolin.payment.request.EnablePwdFreeRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷支付提示免密码设置引导页
 */
public class PayPwdFreeQuickCheckFragment extends BaseQuickCheckFragment {

    /**
     * 小额免密阈值
     */
    public static final String PWD_FREE_LIMIT_KEY = "key_pwd_default_limit";

    /**
     * The enable and close flows keep separate handles so onDestroy can cancel each one; either
     * stays null if its flow never ran.
     */
    private RequestHandle enableNetTask;
    private RequestHandle checkNetTask;

    /**
     * 小额免密的阈值
     */
    private int pwdFreeLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; this one value feeds both the description text and the amount parameter.
        pwdFreeLimit = BundleUtils.getInt(getArguments(), PWD_FREE_LIMIT_KEY);
    }

    @Override
    protected void initViews() {
        titleText.setText(activity.getString(R.string.pay_free_pwd_quick_check_title));
        // The limit is passed as the format argument of pay_free_pwd_tips.
        descText.setText(activity.getString(R.string.pay_free_pwd_tips, pwdFreeLimit));

        userAgreementText.setText(activity.getString(R.string.pay_pwd_free_agreement));
    }

    @Override
    protected void enableWithTicket(String ticket) {
        AnalyticsUtils.trackEvent(activity,
                "a68b3f.no_password_pay_index.open.0", "小额免密引导页－立即开启", null);
        final Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("ticket", ticket);
        params.put("type", "1");
        // Sent as text, so a limit of 200 becomes "200"; type is always "1".
        params.put("amount", pwdFreeLimit + "");
        // Both callbacks call activity.hideLoading, so the loading state always ends when the
        // request returns.
        showEnableLoading();
        enableNetTask = new EnablePwdFreeRequest(activity, params,
                new RequestCallbacks.RequestCallback<EnablePwdFreeRequest.PasswordFreeResult>() {
                    @Override
                    public void onSuccess(EnablePwdFreeRequest.PasswordFreeResult result) {
                        onEnableSuccess(result);
                    }

                    public void onEnableSuccess(EnablePwdFreeRequest.PasswordFreeResult result) {
                        activity.hideLoading();
                        // Stores the values from the server's reply, not the limit that was
                        // requested.
                        UserInfoManager.getInstance().setEnablePwdFree(result.enablePwdFree);
                        UserInfoManager.getInstance().setPwdFreeMoney(result.pwdFreeMoney);

                        showEnableSuccess();
                        finishDelayed();
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        activity.hideLoading();
                        ToastUtils.show(activity, error.failure);
                        // A failure goes straight to the delayed finish without showEnableFailed,
                        // so only the toast reports the error.
                        finishDelayed();
                    }
                }).execute();
    }

    @Override
    protected void onCloseRequested() {
        AnalyticsUtils.trackEvent(activity,
                "a68b3f.no_password_pay_index.close.0", "小额免密引导页－关闭", null);
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // The close check sends only uid, and its reply is not used.
        checkNetTask = new CheckPwdFreeRequest(activity, params, new RequestCallbacks.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                onCheckSuccess(result);
            }

            public void onCheckSuccess(Boolean result) {

            }

            @Override
            public void onFail(RequestFailure.RequestError2 error) {

            }
        }).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enableNetTask != null) {
            enableNetTask.cancel();
        }
        if (checkNetTask != null) {
            checkNetTask.cancel();
        }
    }
}
