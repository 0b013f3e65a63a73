package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class CheckMsgRequest implements Serializable {
    private String userId;
    private String groupId;
    private String content;

    public CheckMsgRequest() {
    }

    public CheckMsgRequest(String userId, String groupId, String content) {
        this.userId = userId;
        this.groupId = groupId;
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
