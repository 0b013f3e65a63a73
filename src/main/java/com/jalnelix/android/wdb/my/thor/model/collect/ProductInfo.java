/*
 * Holds one collected product record whose fields are filled from outside. Prices are formatted
 * through PriceUtil with the record's currency, and status checks compare itemStatus to the
 * ITEM_STATE codes. Identity for equals and hashCode rests only on itemId, with case ignored.
 */
package com.jalnelix.android.wdb.my.thor.model.collect;

import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements ProductCard {

    public static final String INVALID_ITEM_ID = "INVALID_ITEM_ID";

    //在售
    public static final int ITEM_STATE_NORMAL = 1;
    //下架
    public static final int ITEM_STATE_DOWN = 2;
    //已删除
    public static final int ITEM_STATE_DELETE = 3;
    //已违规
    public static final int ITEM_STATE_PREVENT = 4;

    private static final long serialVersionUID = 4319899036841932189L;

    public String itemId;

    public String shopId;

    public String itemName;

    public long itemPrice;

    /**
     * Both point fields start at -1 rather than 0, so a record that never had point data assigned
     * keeps -1.
     */
    public long itemPoint=-1;

    public long itemPointPrice=-1;

    public String itemMainPic;

    public long collectTime;

    public int itemStatus;

    public long itemOriginalPrice;

    public List<Promotion> promotionList;

    public List<SimilarityItem> similarityItemList;

    public boolean isPreference;

    public String stockNoticeContent;

    public String adContent;

    public String reduceContent;

    public String priceCurrency;

    public PriceUtil.Price getPriceFormat() {
        // Passes itemPrice and the divisor 100 to NumberParser.parseDivision, then merges that
        // result with priceCurrency; getOldPriceFormat does the same for itemOriginalPrice.
        return PriceUtil.mergerPrice(NumberParser.parseDivision(itemPrice, 100d), priceCurrency);
    }

    public PriceUtil.Price getOldPriceFormat() {
        return PriceUtil.mergerPrice(NumberParser.parseDivision(itemOriginalPrice, 100d), priceCurrency);
    }

    /**
     * An itemStatus left at its default 0 matches none of ITEM_STATE_DOWN, DELETE or PREVENT, so
     * all three checks return false.
     */
    public boolean isDown() {
        return itemStatus == ITEM_STATE_DOWN;
    }

    public boolean isItemDelete() {
        return itemStatus == ITEM_STATE_DELETE;
    }

    public boolean isPrevent(){
        return itemStatus==ITEM_STATE_PREVENT;
    }


    //是否是广告商品
    public boolean isAdItem;
    public int adIcon;

    public boolean isShowTogetherBuy;
    public String togetherBuyRedirectUrl;

    public String itemStock;

    public String spoor;
    public String adsk;

    /**
     * Equal when the itemIds match ignoring case, e.g. "ab12" and "AB12"; every other field is
     * ignored. This instance's itemId must be non-null.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof ProductInfo)) {
            return false;
        }
        final ProductInfo info = (ProductInfo) o;
        return itemId.equalsIgnoreCase(info.itemId);
    }

    /**
     * Folds each char through upper and then lower case, so ids that are equal under
     * equalsIgnoreCase hash alike: "Ab" and "aB" both give 31*97+98 = 3105.
     */
    @Override public int hashCode() {
        int h = 0;
        for (int i = 0; i < itemId.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(itemId.charAt(i)));
        }
        return h;
    }

    @Override public String toString() {
        return "[productId=" + itemId + "]";
    }

    /**
     * Returns the fixed card type 0 for every product.
     */
    @Override public int getCardType() {
        return 0;
    }

    public static final class SimilarityItem implements Serializable {
        public String itemId;
        public String itemMainPic;
    }

    public static final class Promotion implements Serializable {
        public String toolCode;
        public String desc;
    }
}
