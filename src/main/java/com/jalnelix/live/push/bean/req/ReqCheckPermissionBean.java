/*
 * Request that carries an anchor id for a permission check, as a public field with a getter and
 * setter.
 */
package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class ReqCheckPermissionBean extends BaseRequest {
    public String anchorId;

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
