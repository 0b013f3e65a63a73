/*
 * Posts the caller's argument map to a registration endpoint appended to ApiConfig.BASE_URL and
 * converts the reply into a RegisterForPADResult holding the bizCode. For the success and
 * already-registered codes, a user object in the reply is parsed and stored through AccountStore
 * inside parseResponse. The saved account is therefore updated before the result is returned.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号+密码注册
 */
public class RegisterForPADRequest extends AbsBusinessRequest {

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public RegisterForPADRequest(Context context, Map<String, String> args, Message message) {
        super(context, args, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "account/register.do";
    }

    @Override
    public Object parseResponse(Object response) {
        // Stays null if result is missing from the reply. A missing or non-integer bizCode instead
        // returns an object whose status is still -1.
        RegisterForPADResult result = null;
        JSONObject jsonObject = (JSONObject) response;
        try {
            JSONObject resultJson = jsonObject.getJSONObject("result");
            result = new RegisterForPADResult();
            result.status = resultJson.getInt("bizCode");
            // Only success and already-registered persist the user. STATUS_REPEAT_BIND and
            // STATUS_INVALID_CODE leave fenvolinUserInfo null, so callers must act on status alone.
            if (result.status == RegisterForPADResult.STATUS_SUCCESS
                    || result.status == RegisterForPADResult.STATUS_HASREGISTER) {
                if (resultJson.has("user")) {
                    // The user JSON is passed to fromJson as a string with true. A null return
                    // neither fills fenvolinUserInfo nor reaches saveUserInfo.
                    result.fenvolinUserInfo = AccountStore.AccountInfo.fromJson(resultJson.getJSONObject("user").toString(), true);
                    if (result.fenvolinUserInfo != null) {
                        AccountStore.saveUserInfo(AppUtil.getAppContext(), result.fenvolinUserInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed. A failure while reading the user keeps the
            // status already set, so callers can still branch on it.
            logger.error("parse register response error", e);
        }

        return result;
    }

    /**
     * The status constants match server bizCode values. Only STATUS_SUCCESS and STATUS_HASREGISTER
     * can come with a user; the other codes are informational.
     */
    public static class RegisterForPADResult {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_HASREGISTER = 20024;
        public static final int STATUS_REPEAT_BIND = 20036;
        /** 无效验证码*/
        public static final int STATUS_INVALID_CODE = 20028;

        /**
         * -1 marks a code that was never read, distinct from every constant above.
         */
        public int status = -1;
        public AccountStore.AccountInfo fenvolinUserInfo;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
