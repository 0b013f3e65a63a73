package com.jalnelix.android.lib.wdaccount.qq;

/**
 * Takes the QQ login results of QqAuthHelper.
 */
public interface ChooseViewModel extends TxLoginCallback {
}
