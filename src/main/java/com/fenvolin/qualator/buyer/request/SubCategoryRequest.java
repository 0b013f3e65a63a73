/*
 * Request carrying one parentId string with a plain getter and setter.
 */
package com.fenvolin.qualator.buyer.request;

public class SubCategoryRequest extends BaseVapRequest {

    public String parentId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
