package com.jalnelix.android.lib.wdaccount.qq;

/**
 * A login page that takes QQ login results.
 */
public interface TxLoginListener extends TxListener {
}
