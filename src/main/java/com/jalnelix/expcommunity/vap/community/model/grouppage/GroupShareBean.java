package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

/**
 * What an invitation to a group shares: title, text, the inviter's picture and the page it opens.
 */
public class GroupShareBean implements Serializable {
    private String title;
    private String content;
    private String inviterLogo;
    private String inviterH5Url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getInviterLogo() {
        return inviterLogo;
    }

    public void setInviterLogo(String inviterLogo) {
        this.inviterLogo = inviterLogo;
    }

    public String getInviterH5Url() {
        return inviterH5Url;
    }

    public void setInviterH5Url(String inviterH5Url) {
        this.inviterH5Url = inviterH5Url;
    }
}
