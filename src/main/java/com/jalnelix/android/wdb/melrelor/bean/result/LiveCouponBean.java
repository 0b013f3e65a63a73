package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveCouponBean implements Serializable {
    private String roomId;
    private int status;
    private int couponTake;
    private String typeName;
    private int nonThreshold;
    private String fullFormat;
    private String specialTxt;
    private String reduceFormat;
    private int canUseType;
    private int isAppOnly;
    private long endTime;
    private long endTimeFormat;
    private long couponId;
    private String liveId;
    private String shopId;
    private int alreadyFetchedCount;
    private String canUseItemUrl;
    private int maxFetchCount;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCouponTake() {
        return couponTake;
    }

    public void setCouponTake(int couponTake) {
        this.couponTake = couponTake;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getNonThreshold() {
        return nonThreshold;
    }

    public void setNonThreshold(int nonThreshold) {
        this.nonThreshold = nonThreshold;
    }

    public String getFullFormat() {
        return fullFormat;
    }

    public void setFullFormat(String fullFormat) {
        this.fullFormat = fullFormat;
    }

    public String getSpecialTxt() {
        return specialTxt;
    }

    public void setSpecialTxt(String specialTxt) {
        this.specialTxt = specialTxt;
    }

    public String getReduceFormat() {
        return reduceFormat;
    }

    public void setReduceFormat(String reduceFormat) {
        this.reduceFormat = reduceFormat;
    }

    public int getCanUseType() {
        return canUseType;
    }

    public void setCanUseType(int canUseType) {
        this.canUseType = canUseType;
    }

    public int getIsAppOnly() {
        return isAppOnly;
    }

    public void setIsAppOnly(int isAppOnly) {
        this.isAppOnly = isAppOnly;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTimeFormat() {
        return endTimeFormat;
    }

    public void setEndTimeFormat(long endTimeFormat) {
        this.endTimeFormat = endTimeFormat;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public int getAlreadyFetchedCount() {
        return alreadyFetchedCount;
    }

    public void setAlreadyFetchedCount(int alreadyFetchedCount) {
        this.alreadyFetchedCount = alreadyFetchedCount;
    }

    public String getCanUseItemUrl() {
        return canUseItemUrl;
    }

    public void setCanUseItemUrl(String canUseItemUrl) {
        this.canUseItemUrl = canUseItemUrl;
    }

    public int getMaxFetchCount() {
        return maxFetchCount;
    }

    public void setMaxFetchCount(int maxFetchCount) {
        this.maxFetchCount = maxFetchCount;
    }

    /** The coupon can still be fetched while the user holds fewer than the allowed count. */
    public boolean couldFetch() {
        return alreadyFetchedCount < maxFetchCount;
    }

    /**
     * Whether the coupon can still be fetched: not yet fetched (status 0), or fetched (status 1)
     * fewer times than allowed.
     */
    public boolean checkStatusText() {
        return getStatus() == 0 || (getStatus() == 1 && getAlreadyFetchedCount() < getMaxFetchCount());
    }
}
