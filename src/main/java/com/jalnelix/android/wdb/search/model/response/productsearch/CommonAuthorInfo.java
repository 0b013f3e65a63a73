package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * Author of a content feed or a user found by the search, with the counts shown on the card.
 */
public class CommonAuthorInfo implements Serializable {
    public String id;
    public String name;
    public String headUrl;
    public String personalPageUrl;
    public long fansCount;
    public long totalFeedCount;
    public CreatorTalent creatorTalent;

    /** The talent tag of a creator, such as a field they are known for. */
    public static class CreatorTalent implements Serializable {
        public String info;
    }
}
