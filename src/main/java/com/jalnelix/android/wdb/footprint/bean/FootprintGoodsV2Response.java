package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;
import java.util.List;

/** One page of visited goods (target type 0), newest first. */
public class FootprintGoodsV2Response implements Serializable {
    private List<GoodsResultBean> result;

    public List<GoodsResultBean> getResult() {
        return result;
    }

    public void setResult(List<GoodsResultBean> result) {
        this.result = result;
    }

    public static class GoodsResultBean extends BaseFootprintBean {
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
        /** When the item was viewed, in epoch seconds. */
        public long time;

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
