package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.model.feed.FeedPic;
import java.io.Serializable;
import java.util.List;

/**
 * A new feed post: its text, kind, pictures, tag and where it was written.
 */
public class AddFeedParam implements Serializable {
    public String content;
    public int type;
    public List<FeedPic> pics;
    public String tag;
    public String lat;
    public String lng;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<FeedPic> getPics() {
        return pics;
    }

    public void setPics(List<FeedPic> pics) {
        this.pics = pics;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
