/*
 * Posts the caller's arguments to an endpoint appended to ApiConfig.BASE_URL and reduces the reply
 * to a SetPasswordInfo holding the success flag and the bizCode. When success is true, the
 * returned user object is parsed and written to AccountStore inside parseResponse.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 设置登录密码
 */
public class SetPassowrdRequest extends AbsBusinessRequest {

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public SetPassowrdRequest(Context context, Map<String, String> args, Message message) {
        super(context, args, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "account/modifyPwd.do";
    }

    @Override
    public Object parseResponse(Object response) {
        // Null when result or user is missing, since both lookups run before construction. A reply
        // without a user object therefore gives null, whatever its success flag says.
        SetPasswordInfo result = null;
        JSONObject jsonObject = (JSONObject) response;
        try {
            JSONObject resultJson = jsonObject.getJSONObject("result");
            JSONObject userJson = resultJson.getJSONObject("user");
            result = new SetPasswordInfo();
            // If success is missing, the object comes back with false and status 0. If only
            // bizCode is missing, status stays 0. In both cases the save below is skipped.
            result.success = resultJson.getBoolean("success");
            result.status = resultJson.getInt("bizCode");
            // A present user object never serializes to an empty string (an empty one gives "{}"),
            // so in practice the save depends on success alone.
            if (result.success == true && !TextUtils.isEmpty(userJson.toString())) {
                AccountStore.AccountInfo info = AccountStore.AccountInfo.fromJson(userJson.toString(), true);
                AccountStore.saveUserInfo(AppUtil.getAppContext(), info);
            }
        } catch (Exception e) {
            logger.error("parse login response error", e);
        }
        return result;
    }

    /**
     * status keeps its default 0 when bizCode could not be read, so 0 alone does not prove the
     * server sent it.
     */
    public static class SetPasswordInfo {
        public static final int STATUS_INVALID = 20028;
        public boolean success;
        public int status;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

}
