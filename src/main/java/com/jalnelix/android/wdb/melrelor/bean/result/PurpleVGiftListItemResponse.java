/*
 * Describes one gift entry as a serializable bean: price fields, display texts, ordering, daily
 * limit and eligibility, media links and video size, and counters. subGiftList holds further
 * entries of this same type and parentGiftId names a parent gift id, so entries can nest into a
 * tree of any depth. All methods are plain accessors with no checks and no derived values.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;
import java.util.List;

public class PurpleVGiftListItemResponse implements Serializable{
    /**
     * tier is an opaque String; no method here parses or validates it.
     */
    private String tier;
    //货币单位
    private String currency;
    //单位价格基础是 分
    private int unitPrice;

    /**
     * displayPrice is a separate ready-made text, not computed from unitPrice and currency;
     * nothing here keeps them in step, so changing one leaves the other as it was.
     */
    private String displayPrice;

    //额外附加说明 3000 视频币
    private String displayExtra;
    /**
     * sortOrder is only stored; no method here sorts or compares entries by it.
     */
    private int sortOrder;
    //每日送出限制
    private int dailyLimit;
    //是否获取过资格
    private boolean eligible;

    //父礼物id
    private String parentGiftId;

    /**
     * The child list of the same type gives the recursive shape. It is null until set, and
     * getSubGiftList returns the stored list itself, so code that walks the tree has to check for
     * null at every level.
     */
    private List<PurpleVGiftListItemResponse> subGiftList;

    //礼物id
    private String giftId;

    //名称 1000v币
    private String giftName;

    //ICON
    private String giftImage;

    //礼物类型
    private int giftType;

    //礼物视频页面
    private String giftVideoUrl;

    //礼物视频页面长度
    private int giftVideoLength;

    //礼物视频页面宽度
    private int giftVideoWidth;

    //礼物视频页面高度
    private int giftVideoHeight;

    /**
     * 总发送量
     */
    private long totalSendCount;

    /**
     * 用户剩余次数
     */
    private int userRemainCount;

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The price is in fen per the field note, so a value of 100 stands for one whole currency
     * unit; being an int, it cannot go above Integer.MAX_VALUE fen.
     */
    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public String getDisplayExtra() {
        return displayExtra;
    }

    public void setDisplayExtra(String displayExtra) {
        this.displayExtra = displayExtra;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public void setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public String getParentGiftId() {
        return parentGiftId;
    }

    public void setParentGiftId(String parentGiftId) {
        this.parentGiftId = parentGiftId;
    }

    public List<PurpleVGiftListItemResponse> getSubGiftList() {
        return subGiftList;
    }

    public void setSubGiftList(List<PurpleVGiftListItemResponse> subGiftList) {
        this.subGiftList = subGiftList;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getGiftVideoUrl() {
        return giftVideoUrl;
    }

    public void setGiftVideoUrl(String giftVideoUrl) {
        this.giftVideoUrl = giftVideoUrl;
    }

    /**
     * totalSendCount is a long while userRemainCount and dailyLimit are ints; the bean does not
     * relate them, so the remaining count is never derived from the daily limit here.
     */
    public long getTotalSendCount() {
        return totalSendCount;
    }

    public void setTotalSendCount(long totalSendCount) {
        this.totalSendCount = totalSendCount;
    }

    public int getUserRemainCount() {
        return userRemainCount;
    }

    public void setUserRemainCount(int userRemainCount) {
        this.userRemainCount = userRemainCount;
    }

    /**
     * The video length, width and height are plain ints with no unit enforced; unset ones read as
     * 0, which any code sizing a view from them has to allow for.
     */
    public int getGiftVideoLength() {
        return giftVideoLength;
    }

    public void setGiftVideoLength(int giftVideoLength) {
        this.giftVideoLength = giftVideoLength;
    }

    public int getGiftVideoHeight() {
        return giftVideoHeight;
    }

    public void setGiftVideoHeight(int giftVideoHeight) {
        this.giftVideoHeight = giftVideoHeight;
    }

    public int getGiftVideoWidth() {
        return giftVideoWidth;
    }

    public void setGiftVideoWidth(int giftVideoWidth) {
        this.giftVideoWidth = giftVideoWidth;
    }
}
