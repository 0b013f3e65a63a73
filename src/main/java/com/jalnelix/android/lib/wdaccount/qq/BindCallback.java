package com.jalnelix.android.lib.wdaccount.qq;

/**
 * Listens to binding QQ to the signed-in account.
 */
public interface BindCallback extends TencentBindCallback {
}
