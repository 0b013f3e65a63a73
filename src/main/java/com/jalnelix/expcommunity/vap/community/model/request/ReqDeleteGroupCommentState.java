/*
 * Request extending BaseRequest with one public long id; setCommentId is its only setter and there
 * is no getter.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqDeleteGroupCommentState extends BaseRequest {
    public long id;

    public void setCommentId(long id) {
        this.id = id;
    }

}
