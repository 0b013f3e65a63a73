package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * A tag laid on a feed picture: its kind (2 is a goods tag), where it sits, which side it points
 * to, its text and the link it opens.
 */
public class FeedTag implements Serializable {
    public int tagType;
    public float locX;
    public float locY;
    public boolean isLeft;
    public int isFx;
    public String tagName;
    public String tagUrl;

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setLocX(float locX) {
        this.locX = locX;
    }

    public void setLocY(float locY) {
        this.locY = locY;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public void setIsFx(int isFx) {
        this.isFx = isFx;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }
}
