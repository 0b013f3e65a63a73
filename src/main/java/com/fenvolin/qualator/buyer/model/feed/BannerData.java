/*
 * Banner feed card whose items carry their content as JSON text in value. content() parses that
 * text into a new Content on every call, and ratio starts at 0.4 unless the JSON sets it. The
 * constructor fixes frontType to 7.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * banner feed
 */

public class BannerData extends BaseFeedBean {

    public boolean success;
    public Data data;

    public static class Data {
        public List<BannerItem> themeDataDOList;
    }

    public static class BannerItem {
        public int valueId;
        public String value;
        public Content content;

        /**
         * The parsed result is returned only and is not stored in the content field.
         */
        public Content content() {
            return JSON.parseObject(value, new TypeReference<Content>() {
            });
        }

        public static class Content {
            public String bannerUrl;
            public String bannerImg;
            public String bannerTitle;
            public float ratio = 0.4f;
        }
    }

    public BannerData() {
        frontType = HOME_VGATE_BANNER_COLUMN_TYPE;
    }
}
