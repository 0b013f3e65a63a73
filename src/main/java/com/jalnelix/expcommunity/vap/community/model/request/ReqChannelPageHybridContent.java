/*
 * Extends ReqRecommendPageHybridContent with an integer circle id and its accessors.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

public class ReqChannelPageHybridContent extends ReqRecommendPageHybridContent {
    /**
     * Defaults to -1 until setCircleId is called.
     */
    int circleId = -1;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }
}
