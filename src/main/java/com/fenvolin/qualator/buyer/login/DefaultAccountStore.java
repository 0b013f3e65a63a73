/*
 * Prefers live login data from AuthorityManager over stored values. While AuthorityManager reports
 * a login and its user info carries a login response, the name, token and ID are read from that
 * response. Otherwise name and token fall back to the base class's stored values under the
 * "default" prefix.
 */
package com.fenvolin.qualator.buyer.login;

import android.content.Context;

public class DefaultAccountStore extends AbsAccountStore {

    public DefaultAccountStore(Context context) {
        super(context);
    }

    @Override
    public String getUserName() {
        if (AuthorityManager.isLogin(context) == true) {
            AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(context);
            if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
                // The phone number of the response's user is returned as the user name.
                return fenvolinUserInfo.loginResponse.user.phone;
            }
        }
        return super.getUserName();
    }

    @Override
    public String getToken() {
        if (AuthorityManager.isLogin(context) == true) {
            AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(context);
            if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
                // The token is the response's uss field.
                return fenvolinUserInfo.loginResponse.uss;
            }
        }
        return super.getToken();
    }

    @Override
    public String getUserId() {
        if (AuthorityManager.isLogin(context) == true) {
            AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(context);
            if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
                return fenvolinUserInfo.loginResponse.userId;
            }
        }
        // Unlike name and token, the ID has no stored fallback, so this returns "" even if an ID
        // was saved with saveUser.
        return "";
    }

    @Override
    public String getPrefix() {
        // Gives keys such as "default_userID" and "default_token".
        return "default";
    }

}
