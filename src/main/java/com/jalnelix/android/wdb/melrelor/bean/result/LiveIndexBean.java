/*
 * Gathers the data of one live-room index response: shop info, live info, update state, replay,
 * rank and an award link, plus a self flag. Its resolver methods combine the nested beans into
 * values callers can read without null checks: a room type, a live id string and a shop id string,
 * each with its own fallback.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class LiveIndexBean implements Serializable {
    public static final int LIVE_ROOM_TYPE_OTHER = 0;
    public static final int LIVE_ROOM_TYPE_ARTIST = 1;

    private String awardUrl;
    private LiveShopBean shopInfo;

    private LiveInfoBean liveInfo;

    private LiveUpdateState liveUpdateState;
    private int itemTotalAmount;

    //自用字段  //0为客户  1为商家
    private int self;
    /**
     * 回放直播.
     */
    private LiveReplay replay;
    /**
     * 听云榜
     */
    private LiveRankBean liveRank;

    /**
     * Zero here means both LIVE_ROOM_TYPE_OTHER and unset, and getLiveRoomType uses this field
     * only when it is non-zero.
     */
    private int liveRoomType;

    public String getAwardUrl() {
        return awardUrl;
    }

    public void setAwardUrl(String awardUrl) {
        this.awardUrl = awardUrl;
    }

    public LiveShopBean getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(LiveShopBean shopInfo) {
        this.shopInfo = shopInfo;
    }

    public LiveInfoBean getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveInfoBean liveInfo) {
        this.liveInfo = liveInfo;
    }

    public LiveUpdateState getLiveUpdateState() {
        return liveUpdateState;
    }

    public void setLiveUpdateState(LiveUpdateState liveUpdateState) {
        this.liveUpdateState = liveUpdateState;
    }

    public int getItemTotalAmount() {
        return itemTotalAmount;
    }

    public void setItemTotalAmount(int itemTotalAmount) {
        this.itemTotalAmount = itemTotalAmount;
    }

    public int getSelf() {
        return self;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public LiveReplay getReplay() {
        return replay;
    }

    public void setReplay(LiveReplay replay) {
        this.replay = replay;
    }

    public LiveRankBean getLiveRank() {
        return liveRank;
    }

    public void setLiveRank(LiveRankBean liveRank) {
        this.liveRank = liveRank;
    }

    public int getLiveRoomType() {
        // The order is this bean's non-zero field, then liveInfo's type, then OTHER. For example,
        // a field of 0 with a liveInfo type of 1 returns 1, so isArtistLiveRoom is true. Setting
        // the field to 0 cannot override liveInfo.
        if (liveRoomType != 0) {
            return liveRoomType;
        }
        return liveInfo != null ? liveInfo.getLiveRoomType() : LIVE_ROOM_TYPE_OTHER;
    }

    /**
     * 用来标识第一个接口返回的类型 然后合并liveInfo
     */
    public void setLiveRoomType(int liveRoomType) {
        this.liveRoomType = liveRoomType;
    }

    public boolean isArtistLiveRoom() {
        return getLiveRoomType() == LIVE_ROOM_TYPE_ARTIST;
    }

    public String getResolvedLiveId() {
        // The empty string, not null, comes back when there is no liveInfo, so callers treat an
        // empty result as no id.
        if (liveInfo == null) {
            return "";
        }
        return String.valueOf(liveInfo.getId());
    }

    public String getResolvedShopId() {
        // shopInfo's id wins over liveInfo's. A null id at either level falls through to the next,
        // and with neither present the result is the empty string.
        if (shopInfo != null && shopInfo.getShopId() != null) {
            return shopInfo.getShopId();
        }
        if (liveInfo != null && liveInfo.getShopId() != null) {
            return liveInfo.getShopId();
        }
        return "";
    }
}
