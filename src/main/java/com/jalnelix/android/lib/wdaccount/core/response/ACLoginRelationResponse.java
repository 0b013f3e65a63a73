package com.jalnelix.android.lib.wdaccount.core.response;

import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACCookieUtils;

import java.util.List;

/**
 * The reply of every request that signs in (password, SMS, one-click, register, reset, switch,
 * token refresh). postResolve keeps the new login: ids, tokens, phone and the login cookies.
 * A reply that offers a change of binding instead carries changeBindModel and no token.
 */
public class ACLoginRelationResponse extends ACAbsResponse {

    public String uid;
    public String duid;
    public String sid;
    public String phone;
    public String countryCode;
    public String loginToken;
    public String refreshToken;
    public int userType;
    public String nickname;
    public String headurl;
    public boolean isBindWechat;
    public List<Object> cookie;
    public ChangeBindModel changeBindModel;

    public ChangeBindModel getChangeBindModel() {
        return changeBindModel;
    }

    @Override
    public void postResolve(String json) {
        ACLoginRelationResponse response = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(json, ACLoginRelationResponse.class);
        if (response == null) {
            return;
        }
        changeBindModel = response.changeBindModel;
        if (TextUtils.isEmpty(response.loginToken)) {
            return;
        }
        // A refresh or switch keeps what the reply leaves out (phone, zone) from the stored login.
        ACLoginInfo loginInfo = ACDataManager.INSTANCE.loadLoginInfo();
        if (loginInfo == null) {
            loginInfo = new ACLoginInfo();
        }
        loginInfo.setLoginToken(response.loginToken);
        if (!TextUtils.isEmpty(response.uid)) loginInfo.setUid(response.uid);
        if (!TextUtils.isEmpty(response.duid)) loginInfo.setDuid(response.duid);
        if (!TextUtils.isEmpty(response.sid)) loginInfo.setSid(response.sid);
        if (!TextUtils.isEmpty(response.phone)) loginInfo.setPhone(response.phone);
        if (!TextUtils.isEmpty(response.countryCode)) loginInfo.setCountryCode(response.countryCode);
        if (!TextUtils.isEmpty(response.refreshToken)) loginInfo.setRefreshToken(response.refreshToken);
        if (response.userType != 0) loginInfo.setUserType(response.userType);
        if (!TextUtils.isEmpty(response.nickname)) loginInfo.setNickname(response.nickname);
        if (!TextUtils.isEmpty(response.headurl)) loginInfo.setHeadurl(response.headurl);
        loginInfo.setIsBindWechat(response.isBindWechat);
        if (response.cookie != null && !response.cookie.isEmpty()) {
            String cookieJson = ACJsonConvertManager.INSTANCE.getJsonConverter().toJson(response.cookie);
            loginInfo.setCookie(cookieJson);
            ACCookieUtils.setCookies(cookieJson);
        }
        ACDataManager.INSTANCE.saveLoginInfo(loginInfo);
    }
}
