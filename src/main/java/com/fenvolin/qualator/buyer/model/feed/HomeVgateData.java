/*
 * Feed entry of front type 7 that carries two server lists, banners and column items, under data.
 * The static factory returns a placeholder flagged empty, with data left null.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import java.util.List;

public class HomeVgateData extends BaseFeedBean {

    public boolean isEmpty = false;

    public Data data;

    public boolean success;

    public HomeVgateData(){
        // frontType comes from BaseFeedBean; setting it here tags every instance with type 7,
        // placeholders included.
        frontType = 7;
    }

    public static HomeVgateData getDefaultPlaceHolder(){
        HomeVgateData homeVgateData = new HomeVgateData();
        homeVgateData.isEmpty = true;
        return homeVgateData;
    }

    public static class Data {
        public List<BannerItem> buyer_banner_3_1;

        public List<ColumnItem> buyer_jingxuan;
    }

    public static class ColumnItem {
        public String columnName;
        public String url;
        public String pic;
        public String title;
        public String guideStrip;
        public String icon;

        /**
         * Counts as empty when name, picture, title, link and icon are all null or empty;
         * guideStrip is not checked.
         */
        public boolean isEmpty(){
            if(this == null){
                return true;
            }
            if(TextUtils.isEmpty(columnName)
                    && TextUtils.isEmpty(pic)
                    && TextUtils.isEmpty(title)
                    && TextUtils.isEmpty(url)
                    && TextUtils.isEmpty(icon)){
                return true;
            }
            return false;
        }
    }

    public static class BannerItem {
        public String bannerTitle;
        public String bannerImg;
        public String bannerUrl;
        public float ratio = 0.467F;
    }

}
