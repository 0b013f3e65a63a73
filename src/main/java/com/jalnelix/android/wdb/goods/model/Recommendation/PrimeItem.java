/*
 * Recommended-item bean carrying prices in cents, point-goods flags, media ids and tag data.
 * getItemPriceFormat is the only method that derives a value; it turns the cent price into a
 * display string.
 */
package com.jalnelix.android.wdb.goods.model.Recommendation;

import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 推荐商品实体数据
 */
public class PrimeItem extends RecommendationBaseBean implements Serializable {

    public static final String CPM = "cpm";
    public String itemId;
    public long itemOriginalPrice;//商品原价，单位：分
    public long itemPrice;//商品售价，单位：分
    public long itemPointOriginalPrice;//积分商品原价，单位：分
    public int itemStatus;
    public String itemName;
    public String coverUrl;//视频封面
    public String videoId;//视频id
    public String itemMainPic;//商品图片
    public String shopId;
    public boolean isFx;
    public String adsk;
    public int adIcon;   //广告图标
    public int isPointPrice;// 是否是积分商品, 1：是,0否
    public boolean pointItem;//是否是积分商品      true：是，false：否
    public int viewType;
    public boolean isExposed = false;
    public String spoor;

    /**
     * tagList starts as an empty list rather than null, so it can be iterated without a null check
     * unless it is reassigned.
     */
    public List<CommonTag> tagList = new ArrayList<>();
    public TopTag topTag;

    public PrimeItem() {
    }

    /**
     * Tag kinds are ints here, 0 for text and 1 for image, with the same values as in CommonTag
     * below.
     */
    public static class TopTag implements Serializable {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMG = 1;
        public String data;
        public int type;
        public int showType;
        public String name;

    }

    public static class CommonTag implements Serializable {
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMG = 1;
        public String name;
        public int showType;
        public String data;
        public int type;

    }

    /**
     * 商品现价，单位分
     */
    public String getItemPriceFormat() {
        // For example, itemPrice 2500 goes to parseDivision with the divisor 100.0, which
        // corresponds to 25 in whole units.
        return NumberParser.parseDivision(itemPrice, 100.0);
    }


}
