package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class WDRedPacketNewMsg implements Serializable {
    public WDRedPacketNewMsg() {
    }

    public WDRedPacketNewMsg(String hongbaoId, int status, long startTime, long endTime, String wdId) {
        this.hongbaoId = hongbaoId;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.wdId = wdId;
    }

    private int status;
    private String hongbaoId;
    private long startTime;
    private long endTime;
    private String wdId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHongbaoId() {
        return hongbaoId;
    }

    public void setHongbaoId(String hongbaoId) {
        this.hongbaoId = hongbaoId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getWdId() {
        return wdId;
    }

    public void setWdId(String wdId) {
        this.wdId = wdId;
    }
}
