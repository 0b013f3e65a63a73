/*
 * Checked exception, so callers must catch or declare it; it carries only a message.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * 礼物数据缺失或非法时抛出。
 */
public class PurpleVGiftDataException extends Exception {
    public PurpleVGiftDataException(String message) {
        super(message);
    }
}
