package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 *
 * 所有Feed的内容，这里为了使得Feed的内容很精简，所有其他额外的信息，全部都在这里显示
 */
public class FeedContainer {

    // 当前用户所在的city
    public String currentPlace;

    // 返回的时候，服务器的时间
    public String systemTime;

    // feed列表
    public List<FeedBean> feeds;

}
