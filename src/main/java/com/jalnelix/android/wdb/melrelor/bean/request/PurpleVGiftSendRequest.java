package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class PurpleVGiftSendRequest implements Serializable {
    private long liveRoomId;
    private String giftId;

    public PurpleVGiftSendRequest() {
    }

    public PurpleVGiftSendRequest(long liveRoomId, String giftId) {
        this.liveRoomId = liveRoomId;
        this.giftId = giftId;
    }

    public long getLiveRoomId() {
        return liveRoomId;
    }

    public void setLiveRoomId(long liveRoomId) {
        this.liveRoomId = liveRoomId;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }
}
