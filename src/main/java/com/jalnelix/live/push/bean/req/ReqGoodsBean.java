package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request for one page (1-based) of an anchor's goods, those whose name holds the keyword when one
 * is given.
 */
public class ReqGoodsBean extends BaseRequest {
    public String anchorId;
    public String keyword;
    public int currentPage;
    public int pageSize;

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
