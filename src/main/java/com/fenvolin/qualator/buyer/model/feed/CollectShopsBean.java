package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;

import java.util.List;

public class CollectShopsBean {
    public static class BaseSyveVanBean {
        /**
         * Here groupId is a long, while the other group models keep it as a String.
         */
        public long groupId;
        public String  groupName;
        public int shopNum;
        public String recommendReason;
        public List<WeiShopDetailInfoBean> baseShops;
        public String collectBgImgUrl;
        public VapFeedShopInfoBean authorInfo;
    }
    public String spoor;
    public List<BaseSyveVanBean> groups;
}
