/*
 * An interface that returns the gift balance for a directSales value and fails with
 * PurpleVGiftDataException.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * 礼物余额来源。
 */
public interface PurpleVGiftBalanceProvider {

    PurpleVGiftBalance getBalance(String directSales)
            throws PurpleVGiftDataException;
}
