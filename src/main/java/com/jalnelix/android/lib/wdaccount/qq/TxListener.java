package com.jalnelix.android.lib.wdaccount.qq;

/**
 * Listens to a QQ login: authorisation, then the login request.
 */
public interface TxListener extends TxLoginCallback {
}
