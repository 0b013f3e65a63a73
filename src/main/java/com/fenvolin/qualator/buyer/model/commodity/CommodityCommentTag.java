package com.fenvolin.qualator.buyer.model.commodity;

import java.io.Serializable;

/**
 * A tag of the goods comments with the number of comments that carry it.
 */
public class CommodityCommentTag implements Serializable {
    private int tagId;
    private String tagName;
    private long tagNum;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public long getTagNum() {
        return tagNum;
    }

    public void setTagNum(long tagNum) {
        this.tagNum = tagNum;
    }
}
