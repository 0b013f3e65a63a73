package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveReplay implements Serializable {
    private int replayStatus;
    private String cutUrl;
    private String replayUrl;

    public int getReplayStatus() {
        return replayStatus;
    }

    public void setReplayStatus(int replayStatus) {
        this.replayStatus = replayStatus;
    }

    public String getCutUrl() {
        return cutUrl;
    }

    public void setCutUrl(String cutUrl) {
        this.cutUrl = cutUrl;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }
}
