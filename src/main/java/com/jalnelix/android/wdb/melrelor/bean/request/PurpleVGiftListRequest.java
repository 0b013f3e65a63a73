/*
 * Wraps one numeric live id for a request. The only constructor needs the id, so every instance
 * starts with one.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class PurpleVGiftListRequest implements Serializable {
    private long liveId;

    public PurpleVGiftListRequest(long liveId) {
        this.liveId = liveId;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

}
