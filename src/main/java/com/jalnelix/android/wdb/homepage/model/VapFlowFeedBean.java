package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VapFlowFeedBean implements Serializable {
    public List<VapFeedFlowPicInfo> feedImg;
    public long feedId;
    public WeiShopCommodityBean itemInfo;
    public String feedContent;
    public String tag;
    public int likeNum;
    public long showTime;
    public int commentNum;
    public List<FeedOneCommentBean> comments;
    public String shareH5Url;
}
