package com.fenvolin.qualator.buyer.model.comment;

import java.io.Serializable;

/**
 * A buyer's comment on a service: who wrote it, their picture, the text and the date.
 */
public class CommentModel implements Serializable {
    private String userName;
    private String avatarUrl;
    private String content;
    private String date;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
