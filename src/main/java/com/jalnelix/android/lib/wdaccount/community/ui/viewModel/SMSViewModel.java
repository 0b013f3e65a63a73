/*
 * Drives two network operations for an SMS-code screen: logging in with a phone number and SMS
 * code, and binding a WeChat account to a phone number. Each method builds a request, executes it
 * through the shared client and reports back only through its own pair of LiveData fields, so
 * observers react to whichever field changes. On a successful bind the response is parsed once,
 * and a change-bind model found in it is published instead of the raw result. A successful bind
 * therefore fires at most one of changeBindModelResult and bindResult.
 */
package com.jalnelix.android.lib.wdaccount.community.ui.viewModel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACSMSLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxBindRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ChangeBindModel;

public class SMSViewModel extends ViewModel {

    public static final String CHANGE_BIND_MODEL_KEY = "changeBindModel";

    public MutableLiveData<String> smsLoginResult = new MutableLiveData<>();
    public MutableLiveData<String> bindResult = new MutableLiveData<>();
    /**
     * Receives the change-bind model from a bind response that contains one; such a response never
     * also reaches bindResult.
     */
    public MutableLiveData<ChangeBindModel> changeBindModelResult = new MutableLiveData<>();

    public MutableLiveData<ACException> smsLoginError = new MutableLiveData<>();
    public MutableLiveData<ACException> bindError = new MutableLiveData<>();

    public void sendSmsLogin(String phone, String code, String smsCode) {
        final ACSMSLoginRequest smsLoginRequest = new ACSMSLoginRequest();
        smsLoginRequest.phone = phone;
        smsLoginRequest.code = code;
        smsLoginRequest.smsCode = smsCode;
        ACThorClient.INSTANCE.execute(smsLoginRequest, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                smsLoginResult.setValue(result);
            }

            @Override
            public void onError(ACException e) {
                // Default error handling runs first, then observers of smsLoginError get the
                // exception.
                super.onError(e);
                smsLoginError.setValue(e);
            }
        });
    }

    /**
     * Every argument is copied onto the request except uid and loginToken, which are set only when
     * non-empty, so a null or empty value leaves the request's own field untouched.
     */
    public void bindWechat(String phone, String code, String smsCode, String session, String uid, String loginToken, String changeBindSessionId, String changeBindOPType, boolean triggerChangeBind) {
        //绑定微信请求
        final ACWxBindRequest wxBindRequest = new ACWxBindRequest();
        wxBindRequest.phone = phone;
        wxBindRequest.code = code;
        wxBindRequest.smsCode = smsCode;
        wxBindRequest.session = session;
        wxBindRequest.changeBindSessionId = changeBindSessionId;
        wxBindRequest.changeBindOPType = changeBindOPType;
        wxBindRequest.triggerChangeBind = triggerChangeBind;
        if (!TextUtils.isEmpty(uid)) {
            wxBindRequest.uid = uid;
        }
        if (!TextUtils.isEmpty(loginToken)) {
            wxBindRequest.loginToken = loginToken;
        }
        ACThorClient.INSTANCE.execute(wxBindRequest, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                boolean isBindModel = false;
                // If the converter returns null, or the parsed response has no change-bind model,
                // the flag stays false and the raw JSON string goes to bindResult; a response with
                // a model goes only to changeBindModelResult.
                ACLoginRelationResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(result,ACLoginRelationResponse.class);
                if (response != null && response.getChangeBindModel() != null) {
                    isBindModel = true;
                    changeBindModelResult.setValue(response.getChangeBindModel());
                }
                if (!isBindModel) {
                    bindResult.setValue(result);
                }
            }

            @Override
            public void onError(ACException e) {
                // Bind failures are published separately from SMS login failures, so each screen
                // action observes only its own errors.
                super.onError(e);
                bindError.setValue(e);
            }
        });
    }


}
