/*
 * An immutable value that describes a live room by live id, shop id and room type, built through
 * factories for special and normal rooms or from a live index bean.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;

/**
 * 直播间来源：区分特殊直播与普通直播。
 */
public class LiveSource {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SPECIAL = 1;

    private final String liveId;
    private final String shopId;
    /**
     * isSpecial compares this against TYPE_SPECIAL, and any other value counts as not special.
     */
    private final int roomType;

    private LiveSource(String liveId, String shopId, int roomType) {
        this.liveId = liveId;
        this.shopId = shopId;
        this.roomType = roomType;
    }

    public static LiveSource ofSpecial(String liveId, String shopId) {
        return new LiveSource(liveId, shopId, TYPE_SPECIAL);
    }

    public static LiveSource ofNormal(String liveId, String shopId) {
        return new LiveSource(liveId, shopId, TYPE_NORMAL);
    }

    /** 从 live/index 响应 bean 构造；bean 为空时返回空的普通直播。 */
    public static LiveSource fromIndexBean(LiveIndexBean indexBean) {
        if (indexBean == null) return ofNormal("", "");
        // The resolved ids and room type are copied from the bean without checks, so getRoomType
        // may return a value outside the two constants.
        return new LiveSource(indexBean.getResolvedLiveId(),
                indexBean.getResolvedShopId(),
                indexBean.getLiveRoomType());
    }

    public boolean isSpecial() {
        return roomType == TYPE_SPECIAL;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getShopId() {
        return shopId;
    }

    public int getRoomType() {
        return roomType;
    }
}
