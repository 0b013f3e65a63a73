/*
 * Integer codes that parseFeedList in HomeFeedBeanVap matches against each element's frontType to
 * choose the bean class that card is parsed into, plus one string flag.
 */
package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;

public class HomeCardType implements Serializable {
    public static final int HOME_IMG_DYNAMIC = 0; //图文动态feed
    public static final int HOME_CATEGORY_TAGS = 22;
    public static final int HOME_SINGLE_BANNER = 28; //活动banner
    public static final int HOME_VIDEO_CARD = 47;//视频卡片

    public static final String FLAG_HOME_TO_ATTENTION = "flag_to_attention";
    public static final int HOME_SHOP_CARD = 104;
    public static final int HOME_SINGLE_COLLECT = 105;
    //标签卡片
    public static final int HOME_SINGLE_TAG = 106;
}
