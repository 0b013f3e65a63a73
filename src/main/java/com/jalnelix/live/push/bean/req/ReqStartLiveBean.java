package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request to start streaming a created live.
 */
public class ReqStartLiveBean extends BaseRequest {
    public int id;

    public void setId(int id) {
        this.id = id;
    }
}
