package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;

/** A viewed content feed in the content tab, with its author. */
public class Content extends BaseFootprintBean {
    public String feedId;
    public AuthorInfo authorInfo;

    public String getFeedId() {
        return feedId;
    }

    public static class AuthorInfo implements Serializable {
        public String authorId;
    }
}
