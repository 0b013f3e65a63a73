package com.fenvolin.qualator.buyer.model.group;

import java.io.Serializable;

/**
 * The latest topic of one of the user's groups: who wrote it and its text.
 */
public class HomeMyGroupTopicVoBean implements Serializable {
    private String authorName;
    private String topicDesc;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }
}
