package com.jalnelix.android.wdb.melrelor.purple;

/**
 * What the gift service answered for one send: success, the user's remaining count of that gift
 * and the text to show. code is 0 for an answer the server gave.
 */
public class GiftSendResult {
    private final boolean success;
    private final int remainCount;
    private final String message;
    private final int code;

    public GiftSendResult(boolean success, int remainCount, String message) {
        this.success = success;
        this.remainCount = remainCount;
        this.message = message;
        this.code = 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
