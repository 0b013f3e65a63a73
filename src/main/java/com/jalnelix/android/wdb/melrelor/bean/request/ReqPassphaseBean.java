package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class ReqPassphaseBean implements Serializable {
    private String redirectUrl;
    private String share_content_id;
    private String type;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getShare_content_id() {
        return share_content_id;
    }

    public void setShare_content_id(String share_content_id) {
        this.share_content_id = share_content_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
