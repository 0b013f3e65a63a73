package com.jalnelix.android.wdb.melrelor.purple;

/**
 * A gift this user sent, kept so that its echo from the message channel can be matched (same gift,
 * same sender, within the tracker's window) and merged instead of shown twice.
 */
public class EchoEntry {
    private final String giftId;
    private final String giftName;
    private final String fromUserId;
    private final long timestamp;

    public EchoEntry(String giftId, String giftName, String fromUserId, long timestamp) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.fromUserId = fromUserId;
        this.timestamp = timestamp;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
