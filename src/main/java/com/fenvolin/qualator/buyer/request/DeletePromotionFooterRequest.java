/*
 * Request model holding target IDs in one string, unlike the list form used for batch exposure
 * reports.
 */
package com.fenvolin.qualator.buyer.request;

public class DeletePromotionFooterRequest extends BaseVapRequest {
    private String targetIds;

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }
}
