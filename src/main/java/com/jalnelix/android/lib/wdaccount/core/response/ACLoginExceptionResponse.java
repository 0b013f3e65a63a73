package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * Which login ways the server holds back for this device (loginStatus, a JSON map of flags) and
 * the notice the login page shows about it.
 */
public class ACLoginExceptionResponse extends ACAbsResponse {

    public String loginStatus;
    public String showCopy;
}
