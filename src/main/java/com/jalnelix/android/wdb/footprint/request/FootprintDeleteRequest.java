package com.jalnelix.android.wdb.footprint.request;

import java.io.Serializable;
import java.util.List;

/** Deletes footprints of one kind; targetIds is the ids joined by commas. */
public class FootprintDeleteRequest implements Serializable {
    private int footerType;
    private String targetIds;
    private List<String> promotionTargetIdList;

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }

    public List<String> getPromotionTargetIdList() {
        return promotionTargetIdList;
    }

    public void setPromotionTargetIdList(List<String> promotionTargetIdList) {
        this.promotionTargetIdList = promotionTargetIdList;
    }
}
