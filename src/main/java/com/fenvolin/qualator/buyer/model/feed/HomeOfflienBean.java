package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * 线下活动的卡片
 */
public class HomeOfflienBean implements Serializable {

    public long feedId;//线下活动的feedId
    public long showTime;//线下活动的时间

    public String activityId;//活动id
    public String activityLocation; //线下活动详细地址
    public String activityTitle;//标题
    public String activityUrl;//线下活动详情对应的URL
    public String activityTime;//活动时间
    public String activityShopName;//举办店铺的名字
    public String activityPic;//活动banner
    public int activityType;//活动类型
    public String city;
    public String activityCity;
    public int likeNum;//关注活动的人
    public String activityShopPic;//活动的LOGO
    public String activityAllUrl;//所有活动的URL
    public String activityStatus;//报名状态
}
