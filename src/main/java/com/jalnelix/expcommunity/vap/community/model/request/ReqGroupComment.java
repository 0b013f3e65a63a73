package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a group topic (bizId, by bizAuthorId): text, a picture URL or both, and the users it mentions.
 */
public class ReqGroupComment implements Serializable {
    private String bizId;
    private String bizAuthorId;
    private String content;
    private String pic;
    private List<String> userIds;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizAuthorId() {
        return bizAuthorId;
    }

    public void setBizAuthorId(String bizAuthorId) {
        this.bizAuthorId = bizAuthorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
