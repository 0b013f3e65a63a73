/*
 * Top-level cart response. The JSON key list maps to shopList, a list of ShopItemModel entries
 * that each hold their own cart lines. Alongside it are pvid, a total and several flags kept as
 * strings. Some fields are package-private behind getters and setters; recommendFlag,
 * mergeOrderLimitNum and promotionFlag are public.
 */
package com.jalnelix.transaction.vap.cart.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车所有信息
 */
public class QueryCartProxyRespDTO extends BaseRequest implements Serializable {
    String pvid;
    @JSONField(name = "guess_you_like_flag")
    String guessYouLikeFlag;
    /**
     * A boxed Long, so it stays null when the JSON lacks total, and unboxing it into a long then
     * throws NullPointerException.
     */
    Long total;
    @JSONField(name = "list")
    List<ShopItemModel> shopList;
    @JSONField(name = "recommend_flag")
    public String recommendFlag;
    /**
     * Kept as a string, so it must be parsed before being compared with a number.
     */
    @JSONField(name = "merge_order_limit_num")
    public String mergeOrderLimitNum;
    @JSONField(name = "promotion_flag")
    public String promotionFlag;

    public String getPvid() {
        return pvid;
    }

    public void setPvid(String pvid) {
        this.pvid = pvid;
    }

    public String getGuessYouLikeFlag() {
        return guessYouLikeFlag;
    }

    public void setGuessYouLikeFlag(String guessYouLikeFlag) {
        this.guessYouLikeFlag = guessYouLikeFlag;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public List<ShopItemModel> getShopList() {
        return shopList;
    }

    public void setShopList(List<ShopItemModel> shopList) {
        this.shopList = shopList;
    }

    public String getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(String recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public String getMergeOrderLimitNum() {
        return mergeOrderLimitNum;
    }

    public void setMergeOrderLimitNum(String mergeOrderLimitNum) {
        this.mergeOrderLimitNum = mergeOrderLimitNum;
    }

    public String getPromotionFlag() {
        return promotionFlag;
    }

    public void setPromotionFlag(String promotionFlag) {
        this.promotionFlag = promotionFlag;
    }
}
