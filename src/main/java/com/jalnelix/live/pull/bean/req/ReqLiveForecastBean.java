package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request for one page (1-based) of the announced lives.
 */
public class ReqLiveForecastBean extends BaseRequest {
    public int pageNum;
    public int pageSize;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
