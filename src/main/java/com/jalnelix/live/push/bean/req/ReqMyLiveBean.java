package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request for one page (1-based) of an anchor's lives.
 */
public class ReqMyLiveBean extends BaseRequest {
    public String anchorId;
    public int pageNum;
    public int pageSize;

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
