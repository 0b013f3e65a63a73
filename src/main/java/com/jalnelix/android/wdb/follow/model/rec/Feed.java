/*
 * Holds one feed entry as plain public fields: counters, ids, text content, images, an attached
 * commodity and item info, plus the video link, video id, thumbnail, duration and aspect-ratio
 * data, with no behaviour of its own.
 */
package com.jalnelix.android.wdb.follow.model.rec;

import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.fenvolin.qualator.buyer.model.feed.VapFeedFlowPicInfo;

import java.util.ArrayList;

public class Feed{
    public long viewCount;//浏览数
    public long likeNum;//点赞数
    public String feedId;//动态id
    public String shopFlagUrl;//店铺标签图标
    public BuyerExper buyerExper; //买手体验信息
    public String feedContent;//内容
    public ArrayList<VapFeedFlowPicInfo> feedImg; //图片
    public FollowCommodityBean item; //商品信息
    public ItemInfo itemInfo;

    public String url; //视频链接
    public String vid; //视频的vid
    public String thumbnail;
    public String duration;
    public String size;//视频宽高比

}
