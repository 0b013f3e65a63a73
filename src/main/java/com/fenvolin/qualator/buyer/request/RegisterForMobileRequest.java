/*
 * Queries a registration-status endpoint appended to ApiConfig.BASE_URL and turns the reply into a
 * RegisterResult that carries the server's bizCode. When that code is success or
 * already-registered and the reply has a user object, the user is parsed into an AccountInfo and
 * saved through AccountStore. That save is a side effect of parsing.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import org.json.JSONObject;

/**
 * 根据手机号查询是否有已经注册
 */
public class RegisterForMobileRequest extends AbsBusinessRequest {

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public RegisterForMobileRequest(Context context, Message message) {
        super(context, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "account/getRegStatus.do";
    }

    @Override
    public Object parseResponse(Object response) {
        // The method returns null when the reply has no result object, because that lookup throws
        // before construction. If only bizCode is missing or not an int, the returned
        // RegisterResult keeps status -1.
        RegisterResult result = null;
        JSONObject jsonObject = (JSONObject) response;
        try {
            JSONObject resultJson = jsonObject.getJSONObject("result");
            result = new RegisterResult();
            result.status = resultJson.getInt("bizCode");
            // The user is parsed and persisted only for the success and already-registered codes,
            // and only when a "user" key exists. Other codes leave fenvolinUserInfo null.
            if (result.status == RegisterResult.STATUS_SUCCESS
                    || result.status == RegisterResult.STATUS_HASREGISTR) {
                if (resultJson.has("user")) {
                    // The user object is re-serialized to a string for fromJson. A null return
                    // skips the save and leaves fenvolinUserInfo null.
                    result.fenvolinUserInfo = AccountStore.AccountInfo.fromJson(resultJson.getJSONObject("user").toString(), true);
                    if (result.fenvolinUserInfo != null) {
                        AccountStore.saveUserInfo(AppUtil.getAppContext(), result.fenvolinUserInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged. Whatever was filled before the failure is returned; for
            // example, if fromJson throws, status is kept and fenvolinUserInfo stays null.
            logger.error("parse register response error", e);
        }

        return result;
    }

    /**
     * The constants mirror server bizCode values. status starts at -1, which matches no constant,
     * so a code that was never read can be told apart from STATUS_SUCCESS (0) or STATUS_FAIL (1).
     */
    public static class RegisterResult {
        public static final int STATUS_FAIL = 1;
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_HASREGISTR = 20024;
        public static final int STATUS_GOON_SEARCH = 20023;
        public static final int STATUS_BLACKLIST = 20026;

        public int status = -1;
        public AccountStore.AccountInfo fenvolinUserInfo;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }
}
