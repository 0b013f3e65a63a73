package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class LiveIdRequest implements Serializable {
    private String id;
    private String liveId;
    private String tag;
    private int isProxyOperate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIsProxyOperate() {
        return isProxyOperate;
    }

    public void setIsProxyOperate(int isProxyOperate) {
        this.isProxyOperate = isProxyOperate;
    }
}
