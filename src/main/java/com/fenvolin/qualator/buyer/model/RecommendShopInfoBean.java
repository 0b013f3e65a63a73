/*
 * Data bean for one recommended shop: public fields, each with a matching getter and setter, plus
 * a list of TopCommodityBean entries in topItems. None of the methods does more than read or
 * assign its field, so the fields and the accessors always show the same values.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.List;

public class RecommendShopInfoBean {

    /**
     * fx is declared below its accessors; together they form a boolean property named fx.
     */
    public boolean isFx() {
        return fx;
    }

    public void setFx(boolean fx) {
        this.fx = fx;
    }

    public boolean fx;
    /**
     * Held as received text, not as a number, so any arithmetic needs parsing first.
     */
    public String positiveCommentRate;
    public String recommendReason;
    public String sellerId;
    /**
     * shopFavor and shopFavor30 are separate ints; neither is derived from the other here.
     */
    public int shopFavor;
    public int shopFavor30;
    public int shopGrade;
    public String shopId;
    public String shopLogo;
    public String shopName;
    public String spoor;
    public int totalCommentNum30;
    public List<TopCommodityBean> topItems;

    /**
     * Plain int with no constants defined in this class for its values.
     */
    public int recommendType;

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPositiveCommentRate() {
        return positiveCommentRate;
    }

    public void setPositiveCommentRate(String positiveCommentRate) {
        this.positiveCommentRate = positiveCommentRate;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public int getShopFavor() {
        return shopFavor;
    }

    public void setShopFavor(int shopFavor) {
        this.shopFavor = shopFavor;
    }

    public int getShopFavor30() {
        return shopFavor30;
    }

    public void setShopFavor30(int shopFavor30) {
        this.shopFavor30 = shopFavor30;
    }

    public int getShopGrade() {
        return shopGrade;
    }

    public void setShopGrade(int shopGrade) {
        this.shopGrade = shopGrade;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public int getTotalCommentNum30() {
        return totalCommentNum30;
    }

    public void setTotalCommentNum30(int totalCommentNum30) {
        this.totalCommentNum30 = totalCommentNum30;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this bean.
     */
    public List<TopCommodityBean> getTopItems() {
        return topItems;
    }

    /**
     * Stores the given reference without copying; a null list is accepted.
     */
    public void setTopItems(List<TopCommodityBean> topItems) {
        this.topItems = topItems;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

}
