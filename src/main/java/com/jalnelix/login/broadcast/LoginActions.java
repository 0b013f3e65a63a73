package com.jalnelix.login.broadcast;

import com.jalnelix.login.constants.LoginConstants;

/**
 * The broadcasts WdLogin sends, under the names its listeners use: a finished login or register
 * (code 1 success, 5 cancelled), a logout (3 success, 4 failure) and the redirect after login.
 */
public class LoginActions {

    public static final String ACTION_LOGIN = LoginConstants.ACTION_LOGIN_OR_REGISTER;
    public static final String ACTION_LOGIN_RESULT = LoginConstants.ACTION_LOGIN_OR_REGISTER;
    public static final String ACTION_LOGIN_CALLBACK = LoginConstants.ACTION_LOGIN_OR_REGISTER;
    public static final String ACTION_LOGOUT = LoginConstants.ACTION_LOGOUT;
    public static final String ACTION_LOGIN_STATE = LoginConstants.ACTION_LOGOUT;
    public static final String ACTION_REDIRECT = LoginConstants.ACTION_REDIRECT;
    public static final String ACTION_LOGIN_REDIRECT = LoginConstants.ACTION_REDIRECT;
}
