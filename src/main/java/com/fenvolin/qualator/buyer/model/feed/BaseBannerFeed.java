/*
 * Base for banner feeds; BannerFeedBeanVap.parseFeedData reads frontType through this class and
 * then reparses the same JSON as the subclass whose constant matches.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class BaseBannerFeed implements Serializable {
    public static final int VIP_POINT_CARD = 60;
    public static final int HOME_TOP_BANNER = 100; //首页商城banner
    public static final int POINTS_TO_MONEY = 101; //积分兑换banner
    public static final int HIDDEN_LIST_BANNER = 102; //合买列表头banner
    public static final int LITTLE_TOWN_BANNER = 103; //小镇banner
    public static final int ZHU_NONG_BANNER = 107; //柱农小镇banner
    public String spoor;
    public int frontType;  //卡片类型
    public int dateType;
    public int sourceType;
    public int order; //用户定义顺序
    public boolean recommendIcon;

}
