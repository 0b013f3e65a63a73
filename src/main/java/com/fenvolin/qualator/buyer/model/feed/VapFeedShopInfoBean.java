package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * Used as BaseSyveVanBean.authorInfo; editor defaults to false, the strings to null.
 */
public class VapFeedShopInfoBean implements Serializable {
    public String shopId;
    public String authorId;
    public String shopAddress;
    public String shopLocation;
    public boolean editor;
    public String shopLocationIcon;
    public String nameLogoBucket;
    public String shopFlagUrl;
    public String authorName;
    public String authorLogo;
    /** The author's talent mark; null for an author without one. */
    public com.jalnelix.android.wdb.business.common.recommend.model.response.AuthorInfo.TalentInfo talentInfo;
    public long fansCount;
    /** Whether the author earns from recommendations; detail pages ask for item picks only when not. */
    public boolean openIncomeStatus;
    /** The author's line under the name, and how many feeds the author has. */
    public String authorDesc;
    public int totalFeedCount;
    /** Whether the author is live now, and the live room. */
    public boolean live;
    public String liveUrl;

    /** A shop's card: the author has a shop. */
    public boolean isSellerCard() {
        return shopId != null && shopId.length() > 0;
    }

    /** A buyer's card: the author has no shop. */
    public boolean isBuyerCard() {
        return !isSellerCard();
    }
}
