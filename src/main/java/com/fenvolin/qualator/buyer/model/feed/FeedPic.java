package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.List;

/**
 * A picture of a feed being published: its uploaded address, its thumbnail and the tags laid
 * on it.
 */
public class FeedPic implements Serializable {
    private String url;
    private String thumbnail;
    private List<FeedTag> tags;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<FeedTag> getTags() {
        return tags;
    }

    public void setTags(List<FeedTag> tags) {
        this.tags = tags;
    }
}
