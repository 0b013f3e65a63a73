package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

/**
 * A group admin deletes another member's topic, with the reason the writer is told.
 */
public class ReqDeleteOtherGroupState extends BaseRequest {
    public long id;//圈内动态ID
    public String description;

    public void setId(long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
