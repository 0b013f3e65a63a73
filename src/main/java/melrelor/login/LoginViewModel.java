/*
 * Performs password login for a phone number and country code, publishing either the raw response
 * or the exception through two LiveData fields. It records a monitor event before sending and
 * tracking plus monitor events on each outcome, so attempts, successes and failures are all
 * counted.
 */
package melrelor.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.wdaccount.community.util.LoginTracker;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;

public class LoginViewModel extends ViewModel {
    public MutableLiveData<String> loginResult = new MutableLiveData<>();
    public MutableLiveData<ACException> loginError = new MutableLiveData<>();

    public void login(String code, String phone, String pwd) {
        // Recorded before the request is sent, so an attempt is counted even when neither callback
        // runs.
        ACMonitorManager.INSTANCE.getMonitor().monitor("PWLOGIN", "PwLogin-login");

        ACPhoneLoginRequest request = new ACPhoneLoginRequest();
        request.code = code;
        request.phone = phone;
        request.pwd = pwd;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String stringModel) {
              // Success goes through the same tracker call as failure, with an empty description
              // and no exception.
              LoginTracker.trackLoginFailure("login", "loginSuccess", "","mobile", null);
              ACMonitorManager.INSTANCE.getMonitor().monitor("PWLOGIN", "PwloginSuccess");
                loginResult.setValue(stringModel);
            }

            @Override
            public void onError(ACException exception) {
                // String.valueOf turns a null description into the text "null" instead of passing
                // null on.
                LoginTracker.trackLoginFailure("login", "loginFailed", String.valueOf(exception.getDescription()),"mobile", exception);
                // Tracking is done before publishing, so the failure is recorded even if an
                // observer of loginError throws.
                super.onError(exception);
                loginError.setValue(exception);
            }
        });
    }

}
