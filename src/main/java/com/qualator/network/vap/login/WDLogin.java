/*
 * Implements LoginProvider by delegating each call to the WdLogin singleton. Every call is wrapped
 * so that any exception is printed and swallowed. Queries then return false or null, and logout
 * and setLoginInfo just do nothing. Callers cannot tell a missing value from a failed lookup,
 * since both give null.
 */
package com.qualator.network.vap.login;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.WdLogin;
import com.qualator.network.vap.core.configuration.login.LoginProvider;

public class WDLogin implements LoginProvider {
    @Override
    public boolean isLoggedIn() {
        // false is the fallback, so a throwing WdLogin reads as "not logged in".
        boolean result = false;
        try {
            result = WdLogin.getInstance().isLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getUserId() {
        String userId = null;
        try {
            userId = WdLogin.getInstance().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userId;
    }

    @Override
    public String getUserName() {
        String username = null;
        try {
            username = WdLogin.getInstance().getUserName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return username;
    }

    @Override
    public String getToken() {
        String token = null;
        try {
            token = WdLogin.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }

    @Override
    public void logout() {
        try {
            WdLogin.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRefreshToken() {
        // A null refresh token can mean either that none is stored or that WdLogin threw.
        String refreshToken = null;
        try {
            refreshToken = WdLogin.getInstance().getRefreshToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return refreshToken;
    }

    @Override
    public void setLoginInfo(JSONObject loginInfo) {
        // A failure here is only printed, so the caller is not told that the login info was not
        // stored.
        try {
            WdLogin.getInstance().setLoginInfo(loginInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAccountId() {
        String accountId = null;
        try {
            accountId = WdLogin.getInstance().getAccountId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountId;
    }
}
