package com.jalnelix.android.wdb.follow.model;

import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

/**
 * An item shown on a follow feed card, and a row of its own in a market's list (FeedMarketAdapter,
 * frontType 1016): the shop item with its prices and points, plus the ad, promotion and instalment
 * marks the cards draw, and the seller it belongs to.
 */
public class FollowCommodityBean extends BaseFeedBean implements Serializable {
    public String itemId;
    public String itemName;
    public String itemImg;
    public String itemMainPic;
    public long itemPrice;
    public long itemOriginalPrice;
    public int itemPoint;
    public int highPoint;
    public long itemPointPrice;
    public long itemPointLowPrice;
    public int isPointPrice;//是否可以积分抵扣，1可以，0不可以
    public int itemSoldout;
    public int maxJoinCount;
    public String sellerId;
    /**
     * Non-empty for an ad item; the text shown on its ad mark.
     */
    public String dataTypeTitle;
    public boolean isAd;
    public boolean present;
    public boolean supportInstallment;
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

    public String getItemPriceFormat() {
        return NumberParser.parseDivision(itemPrice, 100d);
    }

    /**
     * Falls back to itemPointLowPrice when itemPointPrice is zero or negative.
     */
    public String getPointPriceFormat() {
        return NumberParser.parseDivision(itemPointPrice > 0 ? itemPointPrice : itemPointLowPrice, 100d);
    }

    public String getItemOriginalPriceFormat() {
        return NumberParser.parseDivision(itemOriginalPrice, 100d);
    }

    /**
     * Falls back to highPoint when itemPoint is zero or negative.
     */
    public int getGoodsPoint() {
        return itemPoint > 0 ? itemPoint : highPoint;
    }

    /**
     * The points' share of the price, e.g. original 1000 and point price 800 give 积分抵2元; "" when
     * points can't pay or take nothing off.
     */
    public String getPointText() {
        long pointPrice = itemPointPrice > 0 ? itemPointPrice : itemPointLowPrice;
        if (isPointPrice == 0 || itemOriginalPrice == 0 || itemOriginalPrice == pointPrice) {
            return "";
        }
        return "积分抵" + NumberParser.parseDivision(itemOriginalPrice - pointPrice, 100d) + "元";
    }

    /** itemImg, or itemMainPic when it has none. */
    public String getImgUrl() {
        return TextUtils.isEmpty(itemImg) ? itemMainPic : itemImg;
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
