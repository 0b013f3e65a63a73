/*
 * Request extending BaseRequest with one public long circle-state id, which setCommentId assigns
 * directly.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqDeleteGroupState extends BaseRequest {
    public long id;//圈内动态ID

    public void setCommentId(long id) {
        this.id = id;
    }
}
