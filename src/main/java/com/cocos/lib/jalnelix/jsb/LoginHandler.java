/*
 * Answers the login module's getUserInfo call from the WdLogin singleton and maps the response
 * through LoginUserInfoMapper; other methods get E_METHOD_NOT_FOUND.
 */
package com.cocos.lib.jalnelix.jsb;

import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;

import org.json.JSONObject;

public class LoginHandler implements JsbModuleHandler {

    @Override
    public void handle(String method, String requestId, JSONObject params) {
        switch (method) {
            case "getUserInfo":
                handleGetUserInfo(requestId);
                break;
            default:
                JsbDispatcher.sendError(requestId, "E_METHOD_NOT_FOUND", "login has no method: " + method);
                break;
        }
    }

    private void handleGetUserInfo(String requestId) {
        try {
            // Not being logged in, or having no user info, is a success with a null result rather
            // than an error.
            if (!WdLogin.getInstance().isLogin()) {
                JsbDispatcher.sendSuccess(requestId, null);
                return;
            }
            LoginResponse response = WdLogin.getInstance().getUserInfo();
            if (response == null) {
                JsbDispatcher.sendSuccess(requestId, null);
                return;
            }
            JsbDispatcher.sendSuccess(requestId, LoginUserInfoMapper.toJson(response));
        } catch (Throwable e) {
            JsbDispatcher.sendError(requestId, "E_HANDLER_THROW", "getUserInfo failed: " + e.getMessage());
        }
    }
}
