package com.jalnelix.android.wdb.footprint.request;

import java.io.Serializable;
import java.util.List;

/** Reports the footprint rows that were shown. */
public class BatchReportExposureFooterRequest implements Serializable {
    private int footerType;
    private int pageIndex;
    private int pageSize;
    private String queryEndTime;
    private List<String> normalTargetIdList;
    private List<String> promotionTargetIdList;
    private String targetIds;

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

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }
}
