package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;
import java.util.List;

/** Visited goods that are on promotion now (target type 4). */
public class FootprintPromotionResponse implements Serializable {
    public List<ItemPromotionFooterListBean> itemPromotionFooterList;

    public static class ItemPromotionFooterListBean extends BaseFootprintBean {
        public String itemId;
        public String sellerId;
        public String adsk;
        public String spoor;
        public boolean isShowTogetherBuy;
        public String togetherBuyRedirectUrl;
        public String itemName;
        public String itemMainPic;
        /** The price as shown ("19.9"), and the promotion or discount text when there is one. */
        public String price;
        public String discount;

        public String getItemId() {
            return itemId;
        }

        public String getSellerId() {
            return sellerId;
        }

        public boolean isShowTogetherBuy() {
            return isShowTogetherBuy;
        }

        public String getTogetherBuyRedirectUrl() {
            return togetherBuyRedirectUrl;
        }
    }
}
