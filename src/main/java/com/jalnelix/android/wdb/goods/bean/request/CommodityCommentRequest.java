package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of queryCommentList: the item, the zero-based page and its size, the score type and tag
 * of the tab, the sku chosen, the comment pinned on top and the ids left out of the list.
 */
public class CommodityCommentRequest implements Serializable {
    private int pageNum;
    private int pageSize;
    private String vItemId;
    private int scoreType;
    private int tagId;
    private String skuId;
    public String topCommentId;
    public List<String> excludeIdList = new ArrayList<>();

    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public String getvItemId() { return vItemId; }
    public void setvItemId(String vItemId) { this.vItemId = vItemId; }
    public int getScoreType() { return scoreType; }
    public void setScoreType(int scoreType) { this.scoreType = scoreType; }
    public int getTagId() { return tagId; }
    public void setTagId(int tagId) { this.tagId = tagId; }
    public String getSkuId() { return skuId; }
    public void setSkuId(String skuId) { this.skuId = skuId; }
}
