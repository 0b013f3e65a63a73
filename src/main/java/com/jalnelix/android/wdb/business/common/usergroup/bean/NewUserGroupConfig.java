/*
 * A serializable holder for the user-group response: a jump URL, a set of boolean buckets and hit
 * flags, an int style value and an optional nested badge.
 */
package com.jalnelix.android.wdb.business.common.usergroup.bean;

import java.io.Serializable;

public class NewUserGroupConfig implements Serializable {
    public String  jumpUrl;
    public boolean newUserColdStartBucket;
    public boolean searchTopicDetailBucket;
    public boolean searchFlutterBucket;
    public boolean hitLab;
    public boolean hitHotPlayTab;
    public boolean hitPurpleVChannel;
    public boolean hitFutureSoldTab;
    public boolean hitFutureMarketTab;
    public boolean searchBoxHideBucket;
    public boolean searchSpaceChangeBucket;
    public boolean clothesPrefer;
    public boolean investmentUser;
    public boolean newDevice;
    public boolean hotPageEightVersionFlutterBucket;
    public boolean paySuccessNewStyle;
    public boolean coldStartDirectIp;
    public boolean freshFlood;
    /**
     * Unlike the neighbouring flags this is an int, so it can carry more than an on/off choice.
     */
    public int     orderDetailNewStyle;
    /**
     * A reference field, so it stays null when it is never set.
     */
    public MarketRemindBadge marketRemindBadge;
    public boolean investBucket; //大招商灰度
    /**
     * 招商投放接口
     */
    public static class MarketRemindBadge implements Serializable {
        public String   materialId;
        public int      type;
        /**
         * Kept as a raw string, with no parsing done here.
         */
        public String   data;
    }
}
