/*
 * Home feed bean for a hot-category card. A header holds the more link, category, spoor and adsk,
 * and the hot items carry prices, sales count and point-deduction data.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.util.List;

//商品分类流行热点
public class HomeHotCategoryBean extends BaseFeedBean {
    public HotCategoryContent feed;

    public static class HotCategoryContent {
        public String moreUrl;
        public String itemCate;
        public String spoor;
        public String adsk;
        public List<HotCategoryItem> hotGoodsItems;
    }

    public static class HotCategoryItem {
        public String adsk;
        public String shopId;
        public String shopLogo;
        public String shopName;
        public String picUrl;
        public String originalPrice;
        public String price;
        public int sold;
        public String itemId;
        public String itemName;
        public String spoor;
        //积分抵扣优惠
        public String itemPoint;
        public String itemPointPrice;
        public String pointDeductTitle;

        // 积分无法解析时返回-1
        public int getItemPoint() {
            try {
                return Integer.parseInt(itemPoint);
            } catch (Exception e) {

            }
            return -1;
        }

        /**
         * Each price getter passes its string with 100.0 to NumberParser.parseDivision;
         * getPointPriceFormat does the same for itemPointPrice.
         */
        public String getFormatItemOriginalPrice() {
            return NumberParser.parseDivision(originalPrice, 100.0);
        }

        public String getFormatItemPrice() {
            return NumberParser.parseDivision(price, 100.0);
        }

        public String getPointPriceFormat() {
            return NumberParser.parseDivision(itemPointPrice, 100.0);
        }
    }

}
