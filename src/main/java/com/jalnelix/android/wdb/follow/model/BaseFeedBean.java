package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * frontType selects the card kind. The constants are not in numeric order and range from 0 to
 * 9999, so check all of them before adding one. A duplicated value would make two card kinds
 * indistinguishable.
 */
public class BaseFeedBean implements Serializable {
    public static final int BABY_DYNAMIC_MESSAGE_VIEW_TYPE = 0;
    public static final int SCHEME_BANNER_MESSAGE_VIEW_TYPE = 5;  //banner类型feed流
    public static final int HOME_VGATE_BANNER_COLUMN_TYPE = 7; //vgate上首页的banner
    public static final int SERVER_ERROR = 9999;
    public static final int RECENTLY_SHOPS = 11;
    public static final int TOTAL_BABY_DYNAMIC_TYPE = 12;
    public static final int GOOD_SHOP = 13;
    public static final int GUESS_YOU_LIKE = 14;
    public static final int SPU_ITEMS = 15;
    public static final int GOOD_SHOP_ITEM = 16;
    public static final int CITYWIDE_OFFLINE_STORE = 17;
    public static final int CITYWIDE_SHOPSEARCH = 18;
    public static final int CITYWIDE_WDFRESH = 19;
    public static final int CITYWIDE_TAGS = 20;
    public static final int COLLECTED_SHOPS = 21;   //收藏页热搜标签
    public static final int HOME_CATEGORY_TAGS = 22;   //首页分类标签样式新（三个）
    public static final int HOME_SINGLE_COLLECT_CARD = 23; //单行收藏店铺推荐样式
    public static final int HOME_SINGLE_TAG_CARD = 24; //单行标签推荐样式
    public static final int HOME_GROUP_CARD = 25; //拼团商品推荐样式
    public static final int HOME_OFFLINE_CARD = 26; //首页-离线店铺推荐样式
    public static final int HOME_SINGLE_TAG_CARD_RECOMMEND = 27; //首页-单行标签推荐-猜你喜欢样式
    public static final int HOME_SINGLE_IMG_ACTIVITY = 28; //首页-单图热度商品样式
    public static final int HOME_FIGHT_GROUP_CARD = 29; //首页-拼团热度商品样式
    public static final int HOME_SINGLE_SALE_CARD = 30; //首页-单图的秒杀商品
    public static final int HOME_FULL_CUT_CARD = 31; //首页-满减卡片样式
    public static final int HOME_SHOP_COLLECTION_CARD = 32; //首页-店铺收藏卡片样式
    public static final int HOME_ATTENTION_CATEGOTY_NAME = 33; //首页等关注标签下feed流标题
    public static final int HOME_HOT_CATEGORY = 49; //关注标签下feed流热度不同内容相同的标题
    public static final int HOME_POINT_DALIY_SHOP = 48; //积分商城今日上新组件
    public static final int HOME_POINT_GOODS = 53; //积分商城一起星球组件
    public static final int HOME_SELECT_TAGS = 54; //精选流页面标签组
    public static final int HOME_LIKE_STREET_BANNER = 45; //喜欢街
    public static final int HOME_TWO_ACTIVITY = 46;
    public static final int HOME_MAY_LIKE_TOWN = 43; //可能喜欢的小镇
    public static final int HOME_SPECIAL_TOWN = 52; //专属小镇样式
    public static final int TAG_SIMILAR_TAGS = 55; //首页可能喜欢的标签，点击之后
    public static final int TAG_RELATE_TAGS = 56; //关联标签样式
    public static final int HOME_IMG_DIVIDER = 58; //首页分割线默认样式
    public static final int TWO_BANNER_STYLE_FEED_TYPE = 8;   //2个banner
    public static final int WEI_SHOP_UPDATE_DISCOUNT_FEED_TYPE = 6;   //上新和折扣
    public static final int FOLLOW_FULL_CUT_CARD = 41;   //限时活动，满减卡片
    public static final int FOLLOW_GROUP_CARD = 42;    //拼团商品推荐样式
    public static final int FOLLOW_REC_SHOP = 59;    //关注页-离线店铺推荐样式
    public static final int FEED_SHOP_DYNAMIC_TITLE = 999;    //关注页店铺动态标题
    public static final int HOME_FOLLOW_RECOMMOND_TITLE = 997;    //关注页推荐标题
    public static final int GUESS_YOU_LIKE_WTG_AND_DZBJ_JYSQ = 998; //我的团购
    public static final int FOLLOW_VIDEO_CARD = 47; //关注页-视频入口
    public static final int FOLLOW_VIDEO_CARD_VDIMG = 61; //关注页-视频入口(精选)
    public static final int FOLLOW_FEED_RECOMMOND = 1000;
    public static final int FOLLOW_FEED_OFTEN_SHOPS = 1001;
    public static final int FOLLOW_TIME_DIS_CARD = 40;  //店铺限时活动
    public static final int FOLLOW_TAG_RECOMMOND = 1002;    //关注tag推荐
    public int frontType;  //卡片类型
    public String typeDesc;
    public String actionId;
    public boolean hasExposure;
    public boolean isFollowRecommend=false;//是否关注页推荐卡片
    public String systemTime;
    public String year;   // 当年时不显示，跨年时显示年份
    public int pageType; //城乡结合部使用
    public boolean showAuthHeader = true;   //是否显示达人头像
    public boolean showAllItems = false;    //显示全部商品，默认为 false，只显示3个
    public int position;    //操作卡片，具体在list中的位置
    public long showTime;
    public int sourceType;
    public int dateType;
    public String adsk;
    public String currentCity;
    public String spoor;
    public boolean manualTop; //由服务端下发，卡片被手动置顶

    public BaseFeedBean() {

    }

    public BaseFeedBean(int frontType) {
        this.frontType = frontType;
    }

    /**
     * getYear never reads this year field; it derives its text from showTime.
     */
    public BaseFeedBean(int frontType, String year) {
        this.frontType = frontType;
        this.year = year;
    }

    public int getItemType() {
        return frontType;
    }

    /**
     * Returns "" when showTime is zero or negative or falls in the current year. Otherwise it
     * returns the year of showTime followed by "年". showTime is milliseconds since the epoch, and
     * the year is taken in the device's default time zone. The local variable year hides the field
     * of the same name.
     */
    public String getYear() {
        String year = "";
        if (showTime > 0) {
            Date nowDate = new Date(System.currentTimeMillis());
            Date commTime = new Date(showTime);
            Calendar commodityD = Calendar.getInstance();
            commodityD.setTime(commTime);
            int y = commodityD.get(Calendar.YEAR);
            Calendar now = Calendar.getInstance();
            now.setTime(nowDate);
            int yearNow = now.get(Calendar.YEAR);
            if (y != yearNow) {
                year = String.valueOf(y) + "年";
            }
        }
        return year;
    }

    /**
     * frontType as a decimal string, e.g. 25 gives "25".
     */
    public String getUtType() {
        return frontType + "";
    }

    public String getFollowRecommendUt(){
        return isFollowRecommend ?"1":"0";
    }

    /** The view type the list draws this card with. */
    public int getCardDrawType() {
        return frontType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The card's place in the list as the analytics parameters take it, e.g. 3 gives "3".
     */
    public String getUTPosition() {
        return String.valueOf(position);
    }

    /**
     * Cards drawn in the two-column waterfall get their own draw type: the plain card type moved
     * past every plain code, e.g. 47 gives 100047.
     */
    public static final int WATER_FLOW_TYPE_OFFSET = 100000;

    public static int getWaterWallFlowDrawType(int frontType) {
        return WATER_FLOW_TYPE_OFFSET + frontType;
    }
}
