package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * The reply of an account request. The network adapter hands the reply's JSON to postResolve,
 * where a response that carries state keeps it (login, user info, config); others keep nothing.
 */
public abstract class ACAbsResponse {

    public void postResolve(String json) {
    }
}
