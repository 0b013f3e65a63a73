/*
 * Describes one shop card in the pick-goods feed: seller and shop identity, sales and repurchase
 * figures as strings, recommending users, a user quote, top items, recommendation tags and reason,
 * and the shop note.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.model.shop.SellerTagInfo;

import java.util.List;

//拾货的内容
public class GoodShopItemsBean {
    public String sellerId;
    public String shopId;
    public String shopName;
    public String shopLogo;
    public String shopSpecialLogo;
    public String sayingNum;
    public String payBuyerCnt;
    public String repurRatePercent;   //复购率
    public String shopRepurRate;
    public String salesAll; //累计成交
    public List<ShopRecUsers> recUsers;
    public UserSaying saying;
    public String sale;
    public String lastActiveTitle;
    public String shopNoteSpoor;
    public List<GuessYouLikeItemNew> topItems;
    public int recommendType;
    public List<SellerTagInfo> recommendTags;
    public String recommendReason;
    /**
     * The JSON key "shopNote" is bound to showDesc on the field and on both accessors, so fastjson
     * maps it under that name instead of "showDesc".
     */
    @JSONField(name = "shopNote")
    public String showDesc;
    public String sk;
    public int recUserNum;

    @JSONField(name = "shopNote")
    public String getShowDesc() {
        return showDesc;
    }

    @JSONField(name = "shopNote")
    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public static class ShopRecUsers {
        public String userHeadUrl;
        public String userNickName;
    }

    public static class UserSaying {
        public String text;
    }


}
