package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class WDOperateMsg implements Serializable {
    private String liveOperate;

    public String getLiveOperate() {
        return liveOperate;
    }

    public void setLiveOperate(String liveOperate) {
        this.liveOperate = liveOperate;
    }
}
