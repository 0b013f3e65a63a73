/*
 * Models an immutable gift. Its five constructors each call the next, longer one, defaulting
 * missing counts to 0, tier and price strings to null, and sub-gifts to an empty list. The tier
 * drives classification: getTier forces "old" for member-exclusive gifts, and isSmallVideo,
 * isHighTier and isMergeableEffect compare it ignoring case. Sub-gifts form a tree that findById
 * searches depth-first, and withUserRemainCount builds a new instance that carries every other
 * field over.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 紫气值/礼物数据模型。
 */
public class PurpleVGift implements Serializable {
    /**
     * Values for giftType; of these, only TYPE_MEMBER_EXCLUSIVE changes behaviour here, in getTier
     * and isVElectricFallback.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_MEMBER_EXCLUSIVE = 2;
    public static final int TYPE_PAID = 3;
    /** 付费会员皮肤礼物。 */
    public static final int TYPE_PAID_MEMBER_SKIN = 4;

    /**
     * Declared explicitly so the serialized stream id does not follow the class's computed
     * default.
     */
    private static final long serialVersionUID = 1L;

    private final String giftId;
    private final String giftName;
    private final int giftType;
    private final String giftImage;
    private final String giftVideoUrl;
    private final long totalSendCount;
    /** 当前用户可赠送次数。 */
    private final int userRemainCount;
    private final int giftVideoLength;
    private final int giftVideoHeight;
    private final int giftVideoWidth;
    private final String tier;
    /**
     * Stored as an unmodifiable copy and never null after construction.
     */
    private final List<PurpleVGift> subGifts;
    private final String currency;
    private final int unitPrice;
    private final String displayPrice;
    private final String displayExtra;
    private final int sortOrder;
    private final int dailyLimit;

    public PurpleVGift(String giftId, String giftName, int giftType, String giftImage, String giftVideoUrl,
                       int userRemainCount) {
        // Shortest form: totalSendCount and the three video dimensions become 0.
        this(giftId, giftName, giftType, giftImage, giftVideoUrl, 0, userRemainCount, 0, 0, 0);
    }

    public PurpleVGift(String giftId, String giftName, int giftType, String giftImage, String giftVideoUrl,
                       long totalSendCount, int userRemainCount,
                       int giftVideoLength, int giftVideoHeight, int giftVideoWidth) {
        // Leaves tier null, which getTier reports as "" for non-member-exclusive types.
        this(giftId, giftName, giftType, giftImage, giftVideoUrl, totalSendCount, userRemainCount,
                giftVideoLength, giftVideoHeight, giftVideoWidth, null);
    }

    public PurpleVGift(String giftId, String giftName, int giftType, String giftImage, String giftVideoUrl,
                       long totalSendCount, int userRemainCount,
                       int giftVideoLength, int giftVideoHeight, int giftVideoWidth, String tier) {
        // Gives the gift no sub-gifts.
        this(giftId, giftName, giftType, giftImage, giftVideoUrl, totalSendCount, userRemainCount,
                giftVideoLength, giftVideoHeight, giftVideoWidth, tier, Collections.<PurpleVGift>emptyList());
    }

    public PurpleVGift(String giftId, String giftName, int giftType, String giftImage, String giftVideoUrl,
                       long totalSendCount, int userRemainCount,
                       int giftVideoLength, int giftVideoHeight, int giftVideoWidth,
                       String tier, List<PurpleVGift> subGifts) {
        // currency, displayPrice and displayExtra become null, which their getters return as "",
        // and unitPrice, sortOrder and dailyLimit become 0.
        this(giftId, giftName, giftType, giftImage, giftVideoUrl, totalSendCount, userRemainCount,
                giftVideoLength, giftVideoHeight, giftVideoWidth, tier, subGifts,
                null, 0, null, null, 0, 0);
    }

    public PurpleVGift(String giftId, String giftName, int giftType, String giftImage, String giftVideoUrl,
                       long totalSendCount, int userRemainCount,
                       int giftVideoLength, int giftVideoHeight, int giftVideoWidth,
                       String tier, List<PurpleVGift> subGifts,
                       String currency, int unitPrice, String displayPrice, String displayExtra,
                       int sortOrder, int dailyLimit) {
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftType = giftType;
        this.giftImage = giftImage;
        this.giftVideoUrl = giftVideoUrl;
        this.userRemainCount = userRemainCount;
        this.totalSendCount = totalSendCount;
        this.giftVideoLength = giftVideoLength;
        this.giftVideoHeight = giftVideoHeight;
        this.giftVideoWidth = giftVideoWidth;
        this.tier = tier;
        // A null list becomes an empty one. The copy keeps later changes to the caller's list out
        // of this gift, though the nested gift objects themselves are shared.
        this.subGifts = Collections.unmodifiableList(new ArrayList<>(
                subGifts == null ? Collections.<PurpleVGift>emptyList() : subGifts));
        this.currency = currency;
        this.unitPrice = unitPrice;
        this.displayPrice = displayPrice;
        this.displayExtra = displayExtra;
        this.sortOrder = sortOrder;
        this.dailyLimit = dailyLimit;
    }

    /**
     * Defaults to TYPE_MEMBER_EXCLUSIVE, so the result's getTier is "old".
     */
    public static PurpleVGift mockGift(String giftId) {
        return mockGift(giftId, TYPE_MEMBER_EXCLUSIVE);
    }

    public static PurpleVGift mockGift(String giftId, int giftType) {
        // Example: mockGift("7", TYPE_PAID) gives the name "礼物7", image and video URLs built from
        // "7", userRemainCount 5, every other number 0 and tier "".
        return new PurpleVGift(
                giftId,
                "礼物" + giftId,
                giftType,
                "https://example.com/" + giftId + ".png",
                "https://example.com/" + giftId + ".mp4",
                5
        );
    }

    /** 返回仅更新可赠送次数、其余字段（含子礼物）不变的副本。 */
    public PurpleVGift withUserRemainCount(int newUserRemainCount) {
        // getSubGifts() is passed through, and the full constructor copies that list again.
        return new PurpleVGift(
                giftId,
                giftName,
                giftType,
                giftImage,
                giftVideoUrl,
                totalSendCount,
                newUserRemainCount,
                giftVideoLength,
                giftVideoHeight,
                giftVideoWidth,
                tier,
                getSubGifts(),
                currency,
                unitPrice,
                displayPrice,
                displayExtra,
                sortOrder,
                dailyLimit
        );
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getGiftVideoUrl() {
        return giftVideoUrl;
    }

    public int getUserRemainCount() {
        return userRemainCount;
    }

    public long getTotalSendCount() {
        return totalSendCount;
    }

    public int getGiftVideoLength() {
        return giftVideoLength;
    }

    public int getGiftVideoHeight() {
        return giftVideoHeight;
    }

    public int getGiftVideoWidth() {
        return giftVideoWidth;
    }

    /**
     * A null currency reads as "".
     */
    public String getCurrency() {
        return currency == null ? "" : currency;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getDisplayPrice() {
        return displayPrice == null ? "" : displayPrice;
    }

    public String getDisplayExtra() {
        return displayExtra == null ? "" : displayExtra;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    /**
     * 礼物档位，决定特效规则；会员专属礼物固定为 "old"。
     */
    public String getTier() {
        // A member-exclusive gift reports "old" whatever tier was passed, so it counts as
        // mergeable and never as high tier or small video. Other types return the stored tier, or
        // "" when it is null.
        if (giftType == TYPE_MEMBER_EXCLUSIVE) {
            return "old";
        }
        return tier == null ? "" : tier;
    }

    /**
     * 返回不可修改的子礼物列表，避免调用方修改内部状态。
     */
    public List<PurpleVGift> getSubGifts() {
        return subGifts == null ? Collections.<PurpleVGift>emptyList() : subGifts;
    }

    /**
     * 在当前礼物或其子礼物中按 giftId 递归查找目标礼物。
     */
    public PurpleVGift findById(String targetGiftId) {
        // A null giftId never matches, and neither does a null target, since equals(null) is
        // false.
        if (giftId != null && giftId.equals(targetGiftId)) {
            return this;
        }

        // Searches depth-first in list order, so with duplicate ids the match from the earliest
        // sub-tree is returned.
        for (PurpleVGift subGift : getSubGifts()) {
            PurpleVGift result = subGift.findById(targetGiftId);
            if (result != null) {
                return result;
            }
        }
        // Null when neither this gift nor any descendant has the id.
        return null;
    }

    /**
     * 判断礼物是否属于需要展示小视频容器的类型。
     */
    public boolean isSmallVideo() {
        // Case-insensitive: tier "d" also counts as small video.
        return "D".equalsIgnoreCase(getTier());
    }

    /**
     * 判断礼物是否属于 S/A/B 高档。
     */
    public boolean isHighTier() {
        // Each comparison calls getTier again; a member-exclusive gift ("old") is never high tier.
        return "S".equalsIgnoreCase(getTier())
                || "A".equalsIgnoreCase(getTier())
                || "B".equalsIgnoreCase(getTier());
    }

    /**
     * 判断同类缓存策略下是否允许合并。
     */
    public boolean isMergeableEffect() {
        // "old" covers every TYPE_MEMBER_EXCLUSIVE gift, plus any other gift whose stored tier is
        // "old" or "C", ignoring case.
        return "old".equalsIgnoreCase(getTier()) || "C".equalsIgnoreCase(getTier());
    }

    /**
     * 判断该会员礼物是否应按 V 电发送。
     */
    public boolean isVElectricFallback() {
        // All four must hold: member-exclusive, no free sends left (zero or negative), a positive
        // unit price and a non-empty displayExtra. Example: remaining 0, price 10 and displayExtra
        // "x" give true; remaining 1 gives false.
        return giftType == TYPE_MEMBER_EXCLUSIVE
                && userRemainCount <= 0
                && unitPrice > 0
                && !getDisplayExtra().isEmpty();
    }
}
