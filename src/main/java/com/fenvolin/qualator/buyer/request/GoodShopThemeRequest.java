/*
 * Request carrying one groupId, settable directly or through setGroupId.
 */
package com.fenvolin.qualator.buyer.request;

public class GoodShopThemeRequest extends BaseVapRequest{

    public String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
