package com.jalnelix.android.wdb.melrelor.purple;

/**
 * A gift's effect video stored on the device: which gift and url it came from, where the file
 * lies, its size, and the ticks when it was stored and last used (the cache evicts by last use).
 */
public class GiftMaterial {
    private final String giftId;
    private final String videoUrl;
    private final String localPath;
    private final long size;
    private final long createdAt;
    private long lastAccessTick;

    public GiftMaterial(String giftId, String videoUrl, String localPath, long size, long createdAt, long lastAccessTick) {
        this.giftId = giftId;
        this.videoUrl = videoUrl;
        this.localPath = localPath;
        this.size = size;
        this.createdAt = createdAt;
        this.lastAccessTick = lastAccessTick;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getLastAccessTick() {
        return lastAccessTick;
    }

    public void setLastAccessTick(long lastAccessTick) {
        this.lastAccessTick = lastAccessTick;
    }
}
