package com.fenvolin.qualator.buyer.model.feed;

/**
 * 商品笔记Feed流 实际数据
 */
public class VapSellerNoteFeedBean extends com.jalnelix.android.wdb.follow.model.BaseFeedContent {
    /**
     * 商家笔记名称
     */
    public String noteTitle;
    /**
     * 商家笔记图片
     */
    public String noteImg;
    /**
     * 商家笔记跳转链接
     */
    public String noteUrl;

}
