package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.fenvolin.qualator.buyer.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 直购－标签系统－2.0接口 进货单 商品列表-商品图片信息
 */
public class VapFeedFlowPicInfo {
    /**
     * 商品URL链接
     */
    public String url;
    /**
     * 商品比例
     */
    public float ratio;
    /**
     * 服务器给的缩略图
     */
    public String thumbnail;
    /**
     * 商品标签
     */
    public List<TagInfo> feedTags = new ArrayList<>();
}
