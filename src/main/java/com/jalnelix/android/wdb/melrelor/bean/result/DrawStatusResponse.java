package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class DrawStatusResponse implements Serializable {
    private int awardStatus;
    private long latestOpenTimeStamp;

    public int getAwardStatus() {
        return awardStatus;
    }

    public void setAwardStatus(int awardStatus) {
        this.awardStatus = awardStatus;
    }

    public long getLatestOpenTimeStamp() {
        return latestOpenTimeStamp;
    }

    public void setLatestOpenTimeStamp(long latestOpenTimeStamp) {
        this.latestOpenTimeStamp = latestOpenTimeStamp;
    }
}
