/*
 * Represents one shop card keyed by its seller and a card type, which defaults to TYPE_CARD_RECENT
 * and can be changed with setCardType. equals and hashCode both use baseShop.sellerId and
 * cardType. As a result, the same seller stored under two card types counts as two distinct
 * entries.
 */
package com.jalnelix.android.wdb.my.thor.model.collect;

import android.text.TextUtils;

import com.jalnelix.android.wdb.my.util.HashCodeUtil2;

import java.io.Serializable;
import java.util.List;

public class RecentShop implements ShopCard,Serializable {
    public BaseShop baseShop;
    public ItemInfo itemInfo;
    public List<ItemInfo> itemList;
    public long tradeCount;
    public int number;
    /**
     * Defaults to true, while the other boolean flags default to false.
     */
    public boolean isCollect=true;
    public boolean shopUpdate;
    public boolean feedShield;
    public String tag;
    public boolean shopPromotion;
    public boolean specialCollect;//特别关注
    public int cardType = TYPE_CARD_RECENT;

    @Override public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * Requires both objects to have a baseShop. sellerIds compare through TextUtils.equals, so two
     * null sellerIds match, and cardType must also be equal.
     */
    @Override public boolean equals(Object obj) {
        if(!(obj instanceof RecentShop)){
            return false;
        }

        RecentShop other = (RecentShop) obj;
        if (other == null ) {
            return false;
        } else if (baseShop != null && other.baseShop != null && TextUtils.equals(baseShop.sellerId,other.baseShop.sellerId) && cardType == other.cardType){
            return true;
        } else{
            return false;
        }
    }

    @Override public int hashCode() {
        // Hash uses sellerId and cardType as equals does. Without a base shop it falls back to the
        // identity hash.
        if (baseShop != null && baseShop.sellerId != null) {
            return HashCodeUtil2.hash(baseShop.sellerId, cardType);
        } else if (baseShop != null) {
            // With a baseShop but a null sellerId, returning cardType stays consistent with
            // equals: two such cards of type 25 are equal and both hash to 25.
            return cardType;
        } else {
            return super.hashCode();
        }
    }

    /**
     * Holds most shop attributes, including counts such as collectCount, as strings.
     */
    public static final class BaseShop implements Serializable{
        public boolean fx;
        public String status;
        public String shopId;
        public String userId;
        public String sellerId;
        public String shopName;
        public String shopNote;
        public String shopLogo;
        public String shopBgImgUrl;
        public String collectCount;
        public String shopGrade;

        public String isCraftsman;
        public String isGlobalShop;
        public String isFarmer;
        public String isBaking;
        public String isKitchen;
        public String sayingNum;
        public String payedTotal;
        public String repurRatePercent;
        public String regularCustomerNum;
        public String cpsIcon;
        public String spoor;
        public String buyNum;
        public String adsk;

        public boolean taobaoShopIcon;
        public boolean tmallShopIcon;
    }

    public static final class ItemInfo implements Serializable{
        public String itemId;
        public String itemMainPic;
    }
}
