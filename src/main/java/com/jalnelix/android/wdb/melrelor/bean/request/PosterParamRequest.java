package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class PosterParamRequest implements Serializable {
    private String scope;
    private String businessId;
    private String version;
    private boolean needLongImg;
    private boolean needCutImg;
    private String html;
    private String width;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getNeedLongImg() {
        return needLongImg;
    }

    public void setNeedLongImg(boolean needLongImg) {
        this.needLongImg = needLongImg;
    }

    public boolean getNeedCutImg() {
        return needCutImg;
    }

    public void setNeedCutImg(boolean needCutImg) {
        this.needCutImg = needCutImg;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
