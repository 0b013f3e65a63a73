/*
 * Request that selects recorded interaction messages by live ID, page size and a relative time.
 */
package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class ReqRecordInteractionBean extends BaseRequest {

    public int liveId;
    public int pageSize;
    /**
     * Kept as long, the same type as RecordInteractionBean.relativeTime, so a value read from a
     * returned record can be passed back without a cast.
     */
    public long relativeTime;

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }
}
