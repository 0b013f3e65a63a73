package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.io.Serializable;
import java.util.List;

public class BaseFeedContent implements Serializable {

    public long feedId;
    public long viewCount;
    public String feedContent;
    public List<FeedOneCommentBean> comments;
    public int likeNum;
    public int commentNum;
    public WeiShopCommodityBean itemInfo;
    public String shareH5Url;   //图文分享时跳转的H5页面
    public long showTime;
    public String tag;

    /**
     * Decimal string of the numeric feedId; an unset id gives "0".
     */
    public String getFeedId() {
        return String.valueOf(feedId);
    }
}
