/*
 * Fetches basic user info and saves it to AccountStore. The five-argument constructor sends a
 * given userId, kduss and fr and marks the request as a user switch; after saving, such a request
 * also calls AccountStore.onSwitchUser. The other constructors take caller parameters or none. On
 * failure, the stored session is cleared when no kduss is stored, and this happens before base
 * failure handling runs.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.fenvolin.net.handler.HttpError;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.account.AccountStore.AccountInfo;
import com.fenvolin.qualator.buyer.network.ApiConfig;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends AbsBusinessRequest {
    /**
     * Set only by the five-argument constructor, and read after the account has been saved.
     */
    private boolean mIsSwitchUser = false;

    public GetUserInfoRequest(Context context) {
        super(context);
    }

    public GetUserInfoRequest(Context context, Message msg) {
        super(context, msg);
    }

    public GetUserInfoRequest(Context context, Map<String, String> param, Message msg) {
        super(context, param, msg);
    }

    public GetUserInfoRequest(Context context, String userId, String kduss, String fr, Message msg) {
        super(context, msg);
        Map<String, String> param = new HashMap<String, String>();
        param.put("v_userID", userId);
        param.put("v_kduss", kduss);
        param.put("v_fr", fr);
        setParams(param);

        // The flag is set after the parameters so that later parsing treats this request as a user
        // switch.
        mIsSwitchUser = true;
    }

    @Override
    protected String createRequestHost() {
        return ApiConfig.BASE_URL + "getBasicUserInfo.do";
    }

    @Override
    public Object parseResponse(Object data) {
        AccountInfo userInfo = null;
        try {
            JSONObject resultJSON = ((JSONObject) data).getJSONObject("result");
            userInfo = AccountInfo.fromJson(resultJSON.toString(), true);
            // A non-guest reply with a user id also marks the stored account as non-guest. Every
            // reply is saved.
            if (!TextUtils.isEmpty(userInfo.userId) && !userInfo.guest) {
                AccountStore.markNotGuest(AppUtil.getAppContext());
            }
            AccountStore.saveAccountInfo(AppUtil.getAppContext(), userInfo);
            // This runs after saveAccountInfo, so the new account is already stored when
            // onSwitchUser is called.
            if (mIsSwitchUser) {
                AccountStore.onSwitchUser();
            }
        } catch (JSONException e) {
            // A JSONException while reading result or inside fromJson leaves userInfo null, so
            // nothing is saved and null is returned.
            logger.error("obtain userinfo error", e);
        }

        return userInfo;
    }

    @Override
    public void onFail(HttpError error) {
        // The check reads the kduss already stored, not this request's parameters, and it runs
        // before super.onFail.
        if (TextUtils.isEmpty(AccountStore.getKduss(AppUtil.getAppContext()))) {
            AccountStore.clearSession(AppUtil.getAppContext());
        }
        
        super.onFail(error);
    }
}
