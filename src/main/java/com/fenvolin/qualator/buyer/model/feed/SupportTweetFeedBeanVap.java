package com.fenvolin.qualator.buyer.model.feed;

/**
 * 带转发入口的feed流，返回大部分抽取设置
 */
public class SupportTweetFeedBeanVap extends BaseFeedBean {
    /**
     * Both info objects stay null when the response leaves them out.
     */
    public VapFeedUserInfo currentUserInfo;
    public VapFeedShopInfoBean authorInfo;
    /**
     * 用户操作时显示的loading转圈
     */
    public boolean isShowCollect = false;

    /**
     * The title and text a share of this feed carries; each kind of feed words its own.
     */
    public String getShareTitle() {
        return "";
    }

    public String getShareContent() {
        return "";
    }
}
