/*
 * Posts the caller's argument map, keyed by the KEY_ constants, to a callback endpoint appended to
 * ApiConfig.BASE_URL and turns the reply into a WXLoginResult. An isBind of 1 means the reply
 * holds login data: it is parsed into an AccountInfo, saved through AccountStore, and marked with
 * status 0. Any other value leaves the result unbound, carrying the secret, openid and unionid
 * strings from the reply.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class WXLoginRequest extends AbsBusinessRequest {

    public static final String KEY_VISIT_ID = "visit_id";
    public static final String KEY_CODE = "code";
    public static final String KEY_APP = "app";
    public static final String KEY_STATE = "state";
    public static final String UNION_ID = "unionid";

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public WXLoginRequest(Context context, Map<String, String> args, Message message) {
        super(context, args, message);
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "udc_wechat_callback.do";
    }

    @Override
    protected Object parseResponse(Object response) {
        // Nothing in this method catches exceptions, so a throw from JsonUtil, fromLoginJson or
        // AccountStore propagates to the caller.
        WXLoginResult result = new WXLoginResult();

        JSONObject jsonObject = (JSONObject) response;
        JSONObject resultJson = JsonUtil.getJSONObject(jsonObject, "result");
        // Only exactly 1 counts as bound. Every other value JsonUtil.getInt returns, including for
        // a missing key, takes the unbound branch.
        if (JsonUtil.getInt(resultJson, "isBind") == 1) {
            result.isBind = true;
            AccountStore.AccountInfo info = AccountStore.AccountInfo.fromLoginJson(resultJson.toString(), true);
            // The account is saved before the result fields are filled, so persistence does not
            // depend on what the caller does with the result.
            AccountStore.saveUserInfo(AppUtil.getAppContext(), info);
            // fenvolinUserInfo stays unset when parsing yields null.
            if (info != null) {
                result.fenvolinUserInfo = info;
            }
            // Only the bound path sets status. On the unbound path it keeps the initial value from
            // LoginResult.
            result.status = 0;
        } else {
            result.secret = JsonUtil.getString(resultJson, "secret");
            result.openId = JsonUtil.getString(resultJson, "openid");
            result.unionid = JsonUtil.getString(resultJson, "unionid");
            Log.e("unionid..",result.unionid+"");
        }

        return result;
    }

    /**
     * Inherits status and fenvolinUserInfo from LoginResult, so a bound reply can be read through
     * the same fields as a normal login.
     */
    public static class WXLoginResult extends LoginRequest.LoginResult {
        public boolean isBind;

        public String secret;

        public String openId;
        public String unionid;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }


}
