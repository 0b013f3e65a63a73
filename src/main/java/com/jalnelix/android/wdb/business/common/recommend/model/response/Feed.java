package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;
import java.util.List;

/** A feed (buyer show, shop news ...) recommended in a goods list. */
public class Feed implements Serializable {
    public String feedId;
    /** 0 normal, 61 news, 101 buyer show. */
    public int feedType;
    public String shopId;
    public AuthorInfo authorInfo;
    public String feedContent;
    public String thumbnail;
    public String gifUrl;
    public long viewCount;
    public BuyerExper buyerExper;
    /** The user hides this author's feeds. */
    public boolean feedShield;
    /** The user follows this author specially. */
    public boolean specialFavorite;
    public boolean onlyBuyer;

    /** A buyer's experience: its text and pictures. */
    public static class BuyerExper implements Serializable {
        public String content;
        public List<String> pics;
    }
}
