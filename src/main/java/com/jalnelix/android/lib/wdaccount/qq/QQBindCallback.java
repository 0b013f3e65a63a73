package com.jalnelix.android.lib.wdaccount.qq;

/**
 * A page that binds QQ to the signed-in account.
 */
public interface QQBindCallback extends BindCallback {
}
