package com.fenvolin.qualator.buyer.request;

/**
 * Names the other user of a relation: the friend to delete, or whose temporary messages are read.
 */
public class DeleteRelationRequest extends BaseVapRequest {
    public String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
