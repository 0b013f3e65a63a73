package com.jalnelix.android.wdb.search.model.response.saying;

import java.io.Serializable;

/**
 * A topic found by the search or carried by a feed: its title, picture, counts and page.
 */
public class TopicInfo implements Serializable {
    public String id;
    public String tagId;
    public String title;
    public String tagLabel;
    public String pic;
    public String jumpUrl;
    public long viewCount;
    public long feedCount;
}
