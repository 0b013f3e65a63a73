package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request for one live room by its id.
 */
public class ReqLiveInfoBean extends BaseRequest {
    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
