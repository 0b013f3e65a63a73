package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeRedCountDownModel extends HomeBaseFeedBean implements Serializable {
    public HomeRedCountDownModel.FeedBean feed;

    /**
     * 限时红包：type 0 是固定金额 reduce，其余是 min~max 的区间（单位分）；
     * 服务端当前时间与过期时间（毫秒）算出倒计时
     */
    public static class FeedBean implements Serializable {
        public int type;
        public long reduce;
        public long min;
        public long max;
        public long currentTime;
        public long expireTime;
    }
}
