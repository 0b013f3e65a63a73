/*
 * One picture in a feed flow, with its URL, aspect ratio, tags, tag click targets and prices.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedFlowPicInfo {
    public String url;                    //图片URL
    public String picId;                  //图片id
    public float ratio;                   //长宽比
    /**
     * tags starts as an empty list while clickInfos stays null until set, so only tags can be
     * iterated without a null check.
     */
    public List<TagInfo> tags = new ArrayList<TagInfo>();                     //图片标签
    public List<FeedPicClickInfo> clickInfos;           // 标签详细信息
    public String price;                  //标签的价格
    public String originalPrice;             // 标签的市场价格
    public String itemId;
}
