package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class WDAwardInfoMsg implements Serializable {
    public WDAwardInfoMsg() {
    }

    public WDAwardInfoMsg(long latestAwardTime, int status, String liveId, String id) {
        this.latestAwardTime = latestAwardTime;
        this.status = status;
        this.liveId = liveId;
        this.id = id;
    }

    private String liveId;
    private String id;
    private int status;
    private long latestAwardTime;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLatestAwardTime() {
        return latestAwardTime;
    }

    public void setLatestAwardTime(long latestAwardTime) {
        this.latestAwardTime = latestAwardTime;
    }
}
