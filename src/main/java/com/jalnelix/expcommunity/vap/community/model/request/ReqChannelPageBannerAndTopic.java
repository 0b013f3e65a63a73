/*
 * Request extending BaseRequest with one integer circle id, exposed through a getter and a setter.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import com.jalnelix.vap.android.BaseRequest;

public class ReqChannelPageBannerAndTopic extends BaseRequest {
    /**
     * Starts at -1, so a request built without calling setCircleId carries -1.
     */
    int circleId = -1;

    public int getCircleId() {
        return circleId;
    }
    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }
}
