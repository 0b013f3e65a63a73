/*
 * Response for one shop with its goods. shopInfo nests base info, extend info and qualifications,
 * while items and similarityItems hold WeiShopCommodityBean lists. Every class here has only
 * public fields and no methods, so values are read and written directly. Unset numbers stay 0 and
 * unset references stay null.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.SellerTagInfo;

import java.util.List;

public class ShopRelateResponse {
    public SearchShopInfo shopInfo;
    public List<WeiShopCommodityBean> items;
    public boolean mcShopMark;

    public List<WeiShopCommodityBean> similarityItems;

    public static class SearchShopInfo {
        public SearchShopBaseInfo shopBaseInfo;
        public ShopExtendInfo shopExtendInfo;
        public ShopQualifications shopQualifications;
    }

    public static class SearchShopBaseInfo {
        public int shopGrade;
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String shopBgImgUrl;
        public String nickName;
        public String sellerId;
        public String sellerLogo;
        public boolean tmallShopIcon;// 天猫店铺
        public boolean taobaoShopIcon;// 淘宝店铺
        public String cpsIcon;
        public int updateCount;
        public int sortType;
        public String shopNote;
        /**
         * An int rather than a boolean, so any int value fits, not just 0 and 1.
         */
        public int hasCoupon;
        public boolean fx;
        public String placeName;
    }

    public static class ShopExtendInfo {
        public String shopShareUrl;
        public List<SellerTagInfo> sellerTags;
    }

    /**
     * Each certificate group is a list of ShopService records, while talentTags holds plain
     * strings.
     */
    public static class ShopQualifications {
        public List<ShopService> identifyCerts; //实名认证
        public List<ShopService> serviceCerts;
        public List<ShopService> qualifiCerts; //证照
        public List<String> talentTags;
    }

    public static class ShopService {
        public String icon;
        public String name;
        public String title;
        public String desc;
        public String extension;
        public String showType;
        public String order;
        public int type;
        public String jumpUrl;
        public String typeName;
    }

}
