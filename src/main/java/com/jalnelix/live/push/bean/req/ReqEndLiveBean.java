package com.jalnelix.live.push.bean.req;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request to end a live.
 */
public class ReqEndLiveBean extends BaseRequest {
    public int id;

    public void setId(int id) {
        this.id = id;
    }
}
