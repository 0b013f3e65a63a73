/*
 * Request model holding two lists of target IDs for a batch exposure report, one for promotion
 * targets and one for normal targets; both are null until set and are stored as given.
 */
package com.fenvolin.qualator.buyer.request;

import java.util.List;

/**
 * 批量上报露出
 */
public class BatchReportExposureFooterRequest extends BaseVapRequest {
    private List<String> promotionTargetIdList;
    private List<String> normalTargetIdList;

    public List<String> getPromotionTargetIdList() {
        return promotionTargetIdList;
    }

    public void setPromotionTargetIdList(List<String> promotionTargetIdList) {
        this.promotionTargetIdList = promotionTargetIdList;
    }

    public List<String> getNormalTargetIdList() {
        return normalTargetIdList;
    }

    public void setNormalTargetIdList(List<String> normalTargetIdList) {
        this.normalTargetIdList = normalTargetIdList;
    }
}
