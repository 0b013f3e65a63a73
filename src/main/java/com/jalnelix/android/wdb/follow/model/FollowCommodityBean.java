package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.io.Serializable;
import java.util.List;

/**
 * An item shown on a follow feed card: the shop item with its prices and points, plus the ad,
 * promotion and instalment marks the cards draw, and the seller it belongs to.
 */
public class FollowCommodityBean extends WeiShopCommodityBean implements Serializable {
    public String sellerId;
    public String adsk;
    /**
     * Non-empty for an ad item; the text shown on its ad mark.
     */
    public String dataTypeTitle;
    public boolean isAd;
    public boolean present;
    public boolean supportInstallment;
    public int position;
    public List<PromotionTag> promotionList;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getAdsk() {
        return adsk;
    }

    public int getItemSoldout() {
        return itemSoldout;
    }

    public List<PromotionTag> getPromotionList() {
        return promotionList;
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isSupportInstallment() {
        return supportInstallment;
    }

    /**
     * True when points can pay part of the price (isPointPrice is 1).
     */
    public boolean checkIsPointPrice() {
        return isPointPrice == 1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A promotion mark of the item, e.g. a discount; desc is the text shown.
     */
    public static class PromotionTag implements Serializable {
        public String desc;
        public String type;
        /** The promotion tool, e.g. "presale", and its settings (a presale's earnest). */
        public String toolCode;
        public Properties properties;

        public String getDesc() {
            return desc;
        }

        public String getToolCode() {
            return toolCode;
        }

        public Properties getProperties() {
            return properties;
        }
    }

    public static class Properties implements Serializable {
        public String earnest;
    }
}
