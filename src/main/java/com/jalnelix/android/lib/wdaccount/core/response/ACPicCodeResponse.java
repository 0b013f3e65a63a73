package com.jalnelix.android.lib.wdaccount.core.response;

/**
 * A picture code: the image as Base64 and the session it belongs to.
 */
public class ACPicCodeResponse extends ACAbsResponse {

    private String picture;
    private String sessionId;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
