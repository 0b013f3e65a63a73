/*
 * Feed content with a picture list, empty by default, and a list of commodity beans.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.ArrayList;
import java.util.List;

/**
 * 直购－标签系统－2.0接口 Feed流界面 Feed流信息
 */
public class VapFlowFeedBean extends com.jalnelix.android.wdb.follow.model.BaseFeedContent {
    /**
     * Feed流图片
     */
    public List<VapFeedFlowPicInfo> feedImg = new ArrayList<>();
    public List<com.jalnelix.android.wdb.follow.model.FollowCommodityBean> itemInfoList;
}
