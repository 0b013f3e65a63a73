package com.jalnelix.android.lib.wdaccount.qq;

public interface TxLoginListener {
}
