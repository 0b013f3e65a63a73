package com.fenvolin.qualator.buyer.request;

/**
 * A page of the shop groups (店集) a user has opened to others.
 */
public class GetUserOpenFollowGroupsRequest extends BasePageRequest {
    public String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
