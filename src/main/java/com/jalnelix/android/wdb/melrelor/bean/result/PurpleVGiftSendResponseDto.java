/*
 * Carries a success flag and a remaining count as a serializable result; when unset they read as
 * false and 0.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class PurpleVGiftSendResponseDto implements Serializable {
    private int remainCount;
    private boolean success;


    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
