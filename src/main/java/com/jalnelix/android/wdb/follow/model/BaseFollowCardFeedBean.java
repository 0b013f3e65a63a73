package com.jalnelix.android.wdb.follow.model;

/**
 * A card of the follow feed: the author part of SupportCollectFeedBean plus the card's content,
 * an optional activity header and whether the card is the viewer's own feed under promotion.
 */
public class BaseFollowCardFeedBean<T extends BaseFeedContent> extends SupportCollectFeedBean {
    public T feed;
    public Header header;
    public boolean selfFeedCpming;
    /** Set by the server when the card was added to the list dynamically (not by the list order). */
    public boolean dynamicAdd;

    /** A shop's card (its author has a shop) rather than a person's. */
    public boolean isShopCard() {
        return authorInfo != null && authorInfo.shopId != null && authorInfo.shopId.length() > 0;
    }

    public boolean isDynamicAdd() {
        return dynamicAdd;
    }

    public T getFeed() {
        return feed;
    }

    public Header getHeader() {
        return header;
    }

    /**
     * True when this is the viewer's own feed and it is being promoted (paid), so deleting it
     * loses the promotion fee.
     */
    public boolean isSelfFeedCpming() {
        return selfFeedCpming;
    }

    /**
     * The activity banner above a card; a tap opens redirectUrl.
     */
    public static class Header implements java.io.Serializable {
        public String img;
        public String redirectUrl;

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
