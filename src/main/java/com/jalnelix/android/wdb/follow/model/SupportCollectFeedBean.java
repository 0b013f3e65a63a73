package com.jalnelix.android.wdb.follow.model;


import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
/**
 * A feed card whose author can be followed (collected) from the card: it carries the author and
 * the viewing user.
 */
public class SupportCollectFeedBean extends BaseFeedBean {
    /**
     * Both info objects stay null when the response leaves them out.
     */
    public VapFeedUserInfo currentUserInfo;
    public VapFeedShopInfoBean authorInfo;
    /**
     * The loading spinner shown while the user's follow request runs.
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
