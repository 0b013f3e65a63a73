/*
 * Runs a phone-and-password login through the shared network client and hands the outcome to an
 * observing screen through two LiveData fields. login fills a login request from its three
 * arguments, records a monitor event and executes the request. The callback reports to the
 * trackers and then publishes either the raw response string on loginResult or the exception on
 * loginError.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;

/**
 * 密码登录逻辑处理类
 */
public class LoginViewModel extends ViewModel {
    public MutableLiveData<String> loginResult = new MutableLiveData<>();
    public MutableLiveData<ACException> loginError = new MutableLiveData<>();

    public void login(String code, String phone, String pwd) {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN", "PwLogin-login"});
        ACPhoneLoginRequest phoneLoginRequest = new ACPhoneLoginRequest();
        phoneLoginRequest.code = code;
        phoneLoginRequest.phone = phone;
        phoneLoginRequest.pwd = pwd;
        ACThorClient.INSTANCE.execute(phoneLoginRequest, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String t) {
                // Success is reported through the same tracker call as failure, told apart by its
                // second argument, with an empty description and no exception.
                LoginTracker.trackLoginFailure("login", "loginSuccess", "", "mobile", null);
                ACMonitorManager.INSTANCE.getMonitor().trackEvent(new String[]{"PWLOGIN", "PwloginSuccess"});
                // LiveData.setValue must be called on the main thread, so this expects the
                // callback to arrive there.
                loginResult.setValue(t);
            }

            @Override
            public void onError(ACException exception) {
                // String.valueOf turns a null description into the text "null" instead of
                // throwing.
                LoginTracker.trackLoginFailure("login", "loginFailed", String.valueOf(exception.getDescription()), "mobile", exception);
                // The callback's default error handling runs before the error is published to
                // observers.
                super.onError(exception);
                loginError.setValue(exception);
            }
        });
    }
}
