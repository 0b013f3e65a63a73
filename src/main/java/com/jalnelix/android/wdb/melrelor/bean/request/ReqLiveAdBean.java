package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class ReqLiveAdBean implements Serializable {
    private String id;
    private String cpcContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCpcContent() {
        return cpcContent;
    }

    public void setCpcContent(String cpcContent) {
        this.cpcContent = cpcContent;
    }
}
