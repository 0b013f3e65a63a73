package com.jalnelix.android.lib.wdaccount.export.callback;

/**
 * Told by ACWebViewLoginInterceptor when an H5 page has logged the user out.
 */
public interface ACH5LogoutCallback {

    void onLogout();
}
