/*
 * Base model for a feed card. It carries identity, tab, timing, exposure and tracking fields, plus
 * an optional list of dynamic card parameters. frontType is the card's type: getItemType returns
 * it, getUtType gives it as a string, and BusinessBlockModel derives it from cardId when it is
 * negative. The nested Dynamic classes form a small tree: each card parameter names a component
 * and holds click and exposure events, each with a path, tracking arguments, an action type and a
 * target URL.
 */
package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 页面的bean
 */
public class HomeBaseFeedBean implements Serializable {

    public static final int SERVER_ERROR = 9999;

    public String feedId;

    public String actionId;

    public int sourceType;

    public int catId;

    public String tabName;

    /**
     * 进入详情页的Bucket
     */
    public BucketType bucketType;

    public static class BucketType implements Serializable {
        public Boolean itemDetailListFlood;
    }

    /**
     * 内容类型
     */
    public String tabType;

    /**
     * 内容前端类型
     */
    public int frontType;

    /**
     * 内容展现时间
     */
    public long showTime;

    public String showTimeStr;

    public String currentCity;

    public int year;

    public boolean isFollowRecommend = false;
    /**
     * 是否显示review的全文字段
     */
    public boolean showText = false;

    public String adsk;

    public String spoor;

    public long fansCount;

    public boolean isHost;

    public int position;

    public int pageType;

    public List<DynamicCardParam> cardParam;

    /**
     * Field defaults apply here: frontType, year and cardId are 0 and the flags false unless
     * deserialization sets them.
     */
    public HomeBaseFeedBean() {
    }

    public HomeBaseFeedBean(int frontType) {
        this.frontType = frontType;

    }

    public HomeBaseFeedBean(int frontType, int year) {
        this.frontType = frontType;
        this.year = year;
    }

    /**
     * 服务器下发的类型
     */
    public int cardId;

    /**
     * 是否是推荐模块
     */
    public boolean hasRecommend;

    /**
     * 只判断当前有没有上报过
     */
    public boolean hasExposure;

    /**
     * 类型描述
     */
    public String typeDesc;

    public int getItemType() {
        return frontType;
    }

    public String getFollowRecommendUt() {
        // Maps isFollowRecommend to "1" or "0".
        return isFollowRecommend ? "1" : "0";
    }

    /**
     * 是否隐藏时间
     */
    public boolean hideTime;

    public String getUtType() {
        return String.valueOf(frontType);
    }

    public String getUTPosition() {
        return String.valueOf(position);
    }

    /**
     * 服务器时间
     */
    public String systemTime;


    /**
     * 动态化卡片参数
     */
    public static class DynamicActionParam implements Serializable {

        public String targetUrl;
    }

    public static class DynamicUTParam implements Serializable {

        public String arg1;

        public Map<String, String> args;

    }

    public static class DynamicClickEvent implements Serializable {

        public String path;

        public DynamicUTParam ut;

        public int actionType;

        public DynamicActionParam action;

    }

    public static class DynamicCardParam implements Serializable {

        public String componentName;

        public DynamicClickEvent click;

        public DynamicClickEvent exposure;

    }

    public boolean isItemDetailListFlood(){
        // The flag is a Boolean, so both null and false give false. The null checks avoid unboxing
        // a missing value.
        return bucketType != null && bucketType.itemDetailListFlood != null && bucketType.itemDetailListFlood;
    }
}
