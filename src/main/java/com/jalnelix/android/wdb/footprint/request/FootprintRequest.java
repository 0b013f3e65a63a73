package com.jalnelix.android.wdb.footprint.request;

import java.io.Serializable;
import java.util.List;

/** A page of footprints of one kind (footerType 0 goods, 1 shops, 2 diaries, 3 content) up to queryEndTime; the id lists name rows already shown. */
public class FootprintRequest implements Serializable {
    private int footerType;
    private int pageIndex;
    private int pageSize;
    private String queryEndTime;
    private List<String> normalTargetIdList;
    private List<String> promotionTargetIdList;

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getQueryEndTime() {
        return queryEndTime;
    }

    public void setQueryEndTime(String queryEndTime) {
        this.queryEndTime = queryEndTime;
    }

    public List<String> getNormalTargetIdList() {
        return normalTargetIdList;
    }

    public void setNormalTargetIdList(List<String> normalTargetIdList) {
        this.normalTargetIdList = normalTargetIdList;
    }

    public List<String> getPromotionTargetIdList() {
        return promotionTargetIdList;
    }

    public void setPromotionTargetIdList(List<String> promotionTargetIdList) {
        this.promotionTargetIdList = promotionTargetIdList;
    }
}
