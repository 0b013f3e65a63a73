package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request for one live's info by its id.
 */
public class ReqLiveInfoBean extends BaseRequest {
    public int id;

    public void setId(int id) {
        this.id = id;
    }
}
