package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommonVideoBean implements Serializable {
    public boolean isCollected;
    public String shopId;
    public String videoAuthorId;
    public String videoId;
    public String itemId;
    public String referenceId;
    public String coverUrl;
    /** The animated cover, shown before coverUrl when present. */
    public String gifCover;
    public long videoPlayNum;
    /** The circle the video was posted in; 0 when none. */
    public long circleId;
    public String spoor;
    public String id;
    public String source;
    public String videoUrl;
    public String videoDescription;
    public String itemName;
    public String finalLogoStr;
    public String finalNameStr;
    public boolean isFavorVideo;
    public long videoFavorNum;
    public TabInfoBean tabInfo;
    public String adsk;
    public List<CommonVideoBean.ItemInfo> itemInfoList;

    public String getFinalLogoStr() {
        return finalLogoStr;
    }

    public String getFinalNameStr() {
        return finalNameStr;
    }

    public static class ItemInfo implements Serializable {
        public String itemId;
        public String shopId;
        public String itemMainPic;
        public String itemName;
        public ItemPriceBean itemPrice;
        public int itemSold;
        public int moreSize;
        public List<CommonVideoBean.ItemPromotion> promotionList;

        public static class ItemPriceBean implements Serializable {
            public String discountString;
            public String formatShowPrice;
            public boolean isPointPrice;
            public String itemP2Point;
            public String formatOriginPrice;

            public String getDiscountString() {
                return discountString;
            }

            public String getFormatShowPrice() {
                return formatShowPrice;
            }

            public String getFormatOriginPrice() {
                return formatOriginPrice;
            }
        }
    }

    public static class ItemPromotion implements Serializable {
        public String desc;
    }

    public static class TabInfoBean implements Serializable {
        public int type;
    }
}
